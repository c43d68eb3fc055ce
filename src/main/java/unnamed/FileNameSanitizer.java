package unnamed;

/**
 * File names built from user text, and the device filter of a step's modifier letters.
 */
public class FileNameSanitizer {

    /**
     * Replaces every character that a file name can't hold with "_".
     */
    public static String sanitize(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|]", "_");
    }

    /**
     * The letters d, t and m restrict a step to the desktop, tablet and mobile layouts; a step
     * with none of them runs in every layout.
     */
    public static boolean passesFilters(TestContext ctx, String modifiers) {
        if (!modifiers.contains("d") && !modifiers.contains("t") && !modifiers.contains("m")) {
            return true;
        }
        switch (ctx.getDeviceType()) {
            case DESKTOP:
                return modifiers.contains("d");
            case TABLET:
                return modifiers.contains("t");
            default:
                return modifiers.contains("m");
        }
    }
}
