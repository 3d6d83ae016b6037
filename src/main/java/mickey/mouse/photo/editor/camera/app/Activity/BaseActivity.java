package mickey.mouse.photo.editor.camera.app.Activity;

/**
 * Base of the launch screen. AdBaseActivity already holds all it uses: ads, the progress view,
 * storage permission and the dialog helper.
 */
public class BaseActivity extends AdBaseActivity {
}
