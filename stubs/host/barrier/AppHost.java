/*
 * The app's start here, where Robolectric is its host: it starts MainActivity, the launcher
 * activity, with the barrier stand-in in range, and prints what the screen shows.
 * Run: mvn -q test -Dtest=AppHost
 */
package barrier;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvizo.percoadminbarrier.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
