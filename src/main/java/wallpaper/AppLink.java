/*
 * Holds one promoted app read from the catalog JSON: its package id or link, display name, picture
 * URL and a tag, with getters for the first three.
 */
package wallpaper;

public class AppLink {

    private String   packageName;
    private   String   name   ;
    private   String  pictureUrl;
    private   String   tag;

    public AppLink(String   packageName, String  name, String pictureUrl, String tag)
    {
        this.packageName   =  packageName;
        this.name  = name;
        this.pictureUrl    = pictureUrl;
        this.tag      = tag;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
