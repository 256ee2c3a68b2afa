package standin;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.Match;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.nowapps.views.FixtureListItem;
import au.com.solrotix.sanfl.activities.LaunchActivity;

/**
 * Starts the app here, with Robolectric as its host: the stand-in server on the sample data, then
 * the manifest's App and LaunchActivity as Android would start them. Once the app has synced it
 * prints what the screen shows and saves a screenshot to target/screenshot.png. Run it with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(new File("stubs/server/data"), 0);
		server.start();
		server.routeThisProcessHere();
		try {
			LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
			long deadline = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < deadline && !(Fixture.getInstance().hasData() && Teams.getInstance().hasData() && activity.getSections().size() > 0)) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// Lets the round's stats arrive and the splash finish fading.
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// Past the splash's fade.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
			View root = activity.getWindow().getDecorView();

			System.out.println("== Action bar: " + activity.getSupportActionBar().getTitle());
			StringBuilder sections = new StringBuilder();
			for (int i = 0; i < activity.getSections().size(); i++) {
				sections.append(i > 0 ? ", " : "").append(activity.getSections().get(i).getRootFragment().getTitle());
			}
			System.out.println("== Drawer: " + sections);
			System.out.println("== Screen:");
			print(root);

			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File file = new File("target/screenshot.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== Screenshot: " + file.getPath());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()) || view instanceof ListView && ((ViewGroup) view).getParent() instanceof ViewGroup && !view.isShown()) {
			return;
		}
		if (view instanceof FixtureListItem) {
			Match match = ((FixtureListItem) view).getMatch();
			System.out.println(String.format("   %s %d.%d (%d) v %s %d.%d (%d) [%s]", Teams.getInstance().getTeam(match.getHomeTeamID()).getShortName(), match.getHomeTeamGoals(), match.getHomeTeamPoints(), match.getHomeTeamScore(),
					Teams.getInstance().getTeam(match.getAwayTeamID()).getShortName(), match.getAwayTeamGoals(), match.getAwayTeamPoints(), match.getAwayTeamScore(), Match.getStringForStatus(match.getStatus())));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText().toString().replace("\n", " / "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
