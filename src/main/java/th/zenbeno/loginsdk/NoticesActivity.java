package th.zenbeno.loginsdk;

/**
 * The notice page after a login or from a banner: the web screen on its "url" extra.
 */
public class NoticesActivity extends WebActivity {
}
