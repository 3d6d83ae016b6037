/*
 * A holder for one app entry: the constructor sets all four fields and the class has no setters,
 * so only the getters read them and an item does not change once made.
 */
package mickey.mouse.photo.editor.camera.app.Idea;

/**
 * One app in the more-apps lists, as the server describes it.
 */
public class IdeaItem {

    private String title;
    private String iconUrl;
    private String packageName;
    private String icon;

    /**
     * iconUrl is the app's logo; icon is the larger picture shown when there is no logo.
     */
    public IdeaItem(String title, String iconUrl, String packageName, String icon) {
        this.title = title;
        this.iconUrl = iconUrl;
        this.packageName = packageName;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getIcon() {
        return icon;
    }
}
