package constants;

public class AppPaths {

    /**
     * The folder under external storage that saved pictures go to.
     */
    public static final String appFolder = "PhotoBlender";
}
