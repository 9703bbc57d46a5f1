/*
 * Stand-in for the Android device that hosts the app: the start that the README names. It starts
 * the stand-in dice API with one account, points the app at it, starts MainActivity under
 * Robolectric as Android would, and saves a PNG of each of the five tabs under target/screens.
 * It is run on its own (mvn test -Dtest=AppHost), not with the tests.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.api.BetApi;

import com.gallavo.relandicebotcg.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {
    @Test
    public void start() throws Exception {
        DiceApiServer server = new DiceApiServer();
        server.addAccount(System.getProperty("key", "standinkey42"), System.getProperty("coin", "BTC"), System.getProperty("balance", "1.00000000"));
        BetApi.apiUrl = server.url();
        // Robolectric plays no audio; it is told the app's tone lasts 600 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        System.out.println("Stand-in dice API at " + server.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) {
            activity.tabLayout.getTabAt(i).select();
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File(dir, (i + 1) + "-" + activity.tabLayout.getTabAt(i).getText() + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + file);
        }
        server.stop();
    }
}
