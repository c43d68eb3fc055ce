package unnamed;

/**
 * STAND-IN: the parts of the application whose version the maker's version service checks.
 */
enum Switch {
    MAIN_SWITCH, WEB_SWITCH
}
