package unnamed;

/**
 * STAND-IN for the licence service, which can't be had here. Every run is a trial run: at most
 * two test files and two test sheets in each. Nothing turns this off.
 */
class TrialLicense {

    static final boolean isTrial = true;
}
