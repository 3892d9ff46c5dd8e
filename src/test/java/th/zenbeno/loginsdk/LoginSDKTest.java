package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrivel.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LoginSDKTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void opensWithATileAndAPagePerOpenLoginType() throws Exception {
		LoginScreen screen = LoginScreen.open(true);
		LinearLayout tiles = screen.view("mHScLoginItem");
		LoginScreen.waitFor(() -> tiles.getChildCount() == 5);
		assertEquals(5, LoginSDK.mViewPager.getAdapter().getCount());
		assertEquals("Winner", ((TextView) tiles.getChildAt(0).findViewById(Consts.getResId(screen.activity, "mTvText", "id"))).getText().toString());
		assertEquals("FPS", ((TextView) screen.view("mTvHeader")).getText().toString());

		View decor = screen.activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
