/*
 * The start command (see README): starts the stand-in API server on a loopback port, launches the manifest's
 * launcher activity in Robolectric as a phone would, with AppContext as the Application, and saves a screenshot
 * of the first screen to target/start-screen.png. AppContext.Interface and AppContext.AliPay point at the setting
 * -Dapi.url (the root of an API server), by default at the stub server started here.
 */
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorlania.paotui.base.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ApiServer server = new ApiServer().start(Integer.getInteger("stub.port", 0));
		String api = System.getProperty("api.url", server.url());
		AppContext.Interface = api + "RunMan/Apifs/";
		AppContext.AliPay = api + "paomanage/manage.php/Notify/ZFBpay";
		System.out.println("[start] API at " + AppContext.Interface);

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(first, launch).setup().get();
		ShadowLooper.idleMainLooper();

		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] " + first.getName() + " shown; screenshot: target/start-screen.png");
		server.stop();
	}
}
