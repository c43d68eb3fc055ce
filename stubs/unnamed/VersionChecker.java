package unnamed;

/**
 * STAND-IN for the maker's version service, which can't be had here. It knows no newer required
 * version, so no part is outdated.
 */
class VersionChecker {

    static boolean isOutdated(Switch part) {
        return false;
    }
}
