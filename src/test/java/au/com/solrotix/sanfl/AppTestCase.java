/*
 * Base class for app-level tests. Before each test it starts a server on a free port that serves a
 * data directory, and routes the process's requests to it. launch records each activity controller
 * so that stopApp can pause, stop and destroy them all before the server stops. waitFor and settle
 * run the main looper while requests on other threads finish, and find and texts walk the view
 * tree. copyOfData gives a test a private copy of the data to edit and pass to startServer(File).
 */
package au.com.solrotix.sanfl;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import au.com.solrotix.nowapps.fragments.NavigationFragment;
import au.com.solrotix.nowapps.fragments.ViewFragment;
import au.com.solrotix.nowapps.models.Fixture;
import au.com.solrotix.nowapps.models.Teams;
import au.com.solrotix.sanfl.activities.LaunchActivity;
import standin.StandInServer;

/**
 * Runs each test against the stand-in server on a free port, with the app's fixed hosts pointed
 * at it, and starts the app the way Android does, from the manifest's App and LaunchActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * A relative path, so the tests must run from the project root.
     */
    protected static final File DATA = new File("stubs/server/data");

    protected StandInServer server;
    private final List<ActivityController<?>> _controllers = new ArrayList<ActivityController<?>>();

    @Before
    public void startServer() throws IOException {
        startServer(DATA);
    }

    protected void startServer(File dataDir) throws IOException {
        // Stopping any running server first lets a test restart with another data directory after
        // @Before has already started the default one.
        if (server != null) {
            server.stop();
        }
        server = new StandInServer(dataDir, 0);
        server.start();
        server.routeThisProcessHere();
    }

    @After
    public void stopApp() {
        // Idling before teardown runs any main-thread work the test queued. Idling after it lets
        // the destroy callbacks finish before the server stops.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : _controllers) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    protected ActivityController<LaunchActivity> launch() {
        // setup() takes the activity through create, start and resume, much as a real launch
        // would.
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        _controllers.add(controller);
        return controller;
    }

    /**
     * Launches the app and waits until its sections show and the fixture and teams have synced.
     */
    protected LaunchActivity started() throws Exception {
        final LaunchActivity activity = launch().get();
        // The app counts as ready only when it has sections and both the fixture and the teams
        // hold data.
        waitFor("the fixture", () -> activity.getSections().size() > 0 && Fixture.getInstance().hasData() && Teams.getInstance().hasData());
        settle();
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, while the app's requests run on their own
     * threads; fails after 20 s.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // Results posted to the main thread by request threads run only when the test idles
            // the looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The short sleep gives the request threads time to make progress between checks.
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    /**
     * Lets the requests under way finish and their results reach the screen.
     */
    protected static void settle() throws Exception {
        // Forty rounds of idling with a 10 ms sleep, so at least 400 ms in total.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    protected static ViewFragment top(LaunchActivity activity) {
        NavigationFragment section = activity.getCurrentSection();
        // The last fragment on the current section's stack is the one on top.
        return section.getFragmentStack().get(section.getFragmentStack().size() - 1);
    }

    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    /**
     * Depth-first and parents before children, so the root itself is included when it matches.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        for (TextView view : find(root, TextView.class)) {
            // isShown also requires every ancestor to be visible, so text inside hidden containers
            // is skipped.
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * A copy of the sample data to change for one test.
     */
    protected static File copyOfData() throws IOException {
        Path target = Files.createTempDirectory("standin-data");
        try (Stream<Path> paths = Files.walk(DATA.toPath())) {
            // Files.walk visits each directory before its contents, so the parent folder already
            // exists when a file is copied into it.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path copy = target.resolve(DATA.toPath().relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(path, copy, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return target.toFile();
    }
}
