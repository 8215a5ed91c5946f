/*
 * The app's one activity. It builds every screen in code: a root frame holding the top navigation,
 * a scroll view with the content column, the seasonal snow and, while playing, the player. Work
 * that blocks runs through runAsync on ioExecutor, and its answer comes back on the main thread
 * through DeferredAction. requestId grows with every new screen, so answers meant for an older
 * screen are dropped by the helper classes in app.ui.
 */
package tech.aircine.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.style.PlanStyle;
import app.ui.*;

/**
 * Its fields are public because the helper classes in app.ui read and change them directly; for
 * example CardBindListener reads requestId, DialogClickListener calls apiClient, and
 * ImageLoadCallback reads imageLoader.memoryCache.
 */
public class MainActivity extends Activity {
    public final Object cacheLock = new Object();
    /**
     * Title detail answers keyed by API path; showDetail draws a cached entry at once and still
     * asks for a fresh one.
     */
    public final HashMap<String, CacheEntry> detailCache = new HashMap<>();
    /**
     * Shelf answers keyed by shelf path; ShelfLoader.loadRow draws a row found here without
     * starting a request.
     */
    public final HashMap<String, JSONObject> loadedShelves = new HashMap<>();
    /**
     * Catalog pages keyed by their full path, page and limit included; loadCatalogGrid hands a hit
     * straight to its callback without a request.
     */
    public final HashMap<String, JSONObject> pageCache = new HashMap<>();
    /**
     * Maps a screen name to the screen it was opened from; showScreen writes it and the default
     * case of handleBack reads it.
     */
    public final HashMap<String, String> returnTo = new HashMap<>();
    /**
     * The non-null entries of the home's featured array, in order; carousel indices and the dots
     * under the featured card count into this list.
     */
    public final ArrayList<JSONObject> featuredItems = new ArrayList<>();
    /**
     * Four threads for runAsync and the history loader, so at most four background jobs run at the
     * same time.
     */
    public final ExecutorService ioExecutor = Executors.newFixedThreadPool(4);
    /**
     * A single thread, so progress reports and ScreenActionTask calls run one after another in the
     * order they were queued.
     */
    public final ExecutorService serialExecutor = Executors.newFixedThreadPool(1);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A new random id for each activity instance.
     */
    public final String presenceId = UUID.randomUUID().toString();
    /**
     * The posted runnables are kept in fields so each can be removed with removeCallbacks before
     * being posted again, leaving at most one pending copy.
     */
    public final Runnable presenceTask = new MainActivityTask(this, 12);
    public final Runnable hideControls = new MainActivityTask(this, 16);
    public final Runnable refreshTask = new MainActivityTask(this, 11);
    public final Runnable carouselTask = new MainActivityTask(this, 14);

    public ApiClient apiClient;
    public ArtworkCache imageLoader;
    public ViewHelper displayHelper;
    public FocusListener focusListener;
    public FrameLayout rootLayout;
    public ScrollView scrollView;
    public LinearLayout contentLayout;
    public LinearLayout navBar;
    public View focusedView;

    /**
     * Raised by showScreen, showHomeContent and FilterRefreshAction; callbacks capture the value
     * they started under and drop their answer once it has moved on.
     */
    public int requestId;
    public String currentScreen = "loading";
    /**
     * API path of what the screen shows, such as a title detail or "/api/my-list"; showScreen
     * clears it and isCurrentScreen compares against it.
     */
    public String currentKey = "";
    public boolean resumed;

    public JSONObject user;
    /**
     * needsPlan and showPlayerScreen only ask for a sign-in or a plan while this is true.
     */
    public boolean accountEnabled = true;
    public boolean accountLoading;
    public boolean userLoading;
    public boolean accountLoaded;
    public int accountVersion;
    /**
     * Action to run once a sign-in is done; showMyList, showAccount and showPlayerScreen set it
     * before showing the login form.
     */
    public Runnable pendingAfterLogin;

    public JSONObject home;
    public int homeVersion;
    /**
     * Starts 45 s before the clock's zero, so the age check elapsedRealtime() minus this value
     * already reaches 45000 before the first home load.
     */
    public long lastLoadMillis = -45000L;
    public Exception loadError;
    public boolean homeFetched;
    public boolean themesLoading;
    public boolean homeLoading;
    public boolean presenceRunning;
    /**
     * Null until known; matchesChristmas then accepts any home answer.
     */
    public Boolean christmasFlag;
    public boolean liveEnabled;
    public View liveTab;
    public View liveButton;
    public View genreButton;
    public View defaultFocus;
    public FeaturedCard featuredLayout;
    public LinearLayout carouselLayout;
    /**
     * Set by moveCarousel while a move runs; further moves are ignored until it is cleared.
     */
    public boolean carouselBusy;
    public int carouselIndex;
    public int featuredIndex;
    public LinearLayout continueRow;
    /**
     * Raised on each drawing of the home and handed to HistoryLoader together with requestId.
     */
    public int continueVersion;

    public String currentCategory = "filme";
    public int savedScroll;
    public int detailScroll;
    public String detailFrom = "home";
    public SavedScrollState detailState;
    public SavedScrollState restoredState;
    public PreDrawLayoutListener restoreListener;
    public JSONObject moreSection;
    public String browseTitle = "";
    public String browsePath = "";
    public boolean browseFromHome;
    /**
     * When a browse or explore screen comes back with a scroll offset, this many pages are loaded
     * at once (at least one), so the saved offset exists again.
     */
    public int gridPage;
    public String searchQuery = "";
    public String searchReturn = "home";
    public int searchScroll;

    public JSONObject currentTitle;
    public TextView seasonLabel;
    public LinearLayout seasonMenu;
    public int seasonNumber;
    public int savedSeason;

    public FrameLayout playerLayout;
    public VideoView videoView;
    public MediaPlayer mediaPlayer;
    public View playerOverlay;
    public boolean playerReady;
    /**
     * Milliseconds: startPlayer sets it from the resume seconds times 1000 and seekBy from each
     * clamped seek.
     */
    public int seekPosition;
    /**
     * The seek key being held, or 0 when none; onKeyUp clears it.
     */
    public int pendingKeyCode;
    public PlaybackSession playback;
    public String resumeScreen = "home";
    /**
     * When set, onResume schedules the seek tick, and exitPlayer and onDestroy pass it to
     * ScreenActionTask kind 0 on serialExecutor.
     */
    public String pendingUrl;
    public boolean pendingFlag;
    public PlayerSession pendingPlayer;
    public long pendingDelayMillis;
    public long lastTickMillis;
    public Runnable playerTick;

    public JSONObject channels;
    public Runnable planAction;
    public Runnable planCancelAction;
    public String currentPath = "/";
    public String lastPath = "";
    public TextView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = new ApiClient(this);
        imageLoader = new ArtworkCache(this, mainHandler);
        displayHelper = new ViewHelper(this);
        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(0xFF080914);
        LinearLayout page = newColumn();
        rootLayout.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        navBar = newRow();
        navBar.setGravity(Gravity.CENTER_VERTICAL);
        navBar.setPadding(dp(28), dp(12), dp(28), dp(6));
        HorizontalScrollView navScroll = new HorizontalScrollView(this);
        navScroll.setHorizontalScrollBarEnabled(false);
        navScroll.addView(navBar);
        page.addView(navScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buildNav();
        scrollView = new ScrollView(this);
        // The content fills at least the visible height, so short screens still span the whole
        // area.
        scrollView.setFillViewport(true);
        contentLayout = newColumn();
        contentLayout.setPadding(dp(28), dp(8), dp(28), dp(28));
        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the scroll view all the height left under the navigation
        // row.
        page.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Added to the root after the page column, so the frame draws it above the page.
        displayHelper.backdrop = new BackdropView(displayHelper);
        displayHelper.applyVisibility(displayHelper.backdrop);
        rootLayout.addView(displayHelper.backdrop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(rootLayout);
        focusListener = new FocusListener(this);
        // One listener for the whole window sees every focus change, including views created later
        // by other screens.
        rootLayout.getViewTreeObserver().addOnGlobalFocusChangeListener(focusListener);
        // The loading screen comes first, which hides the navigation and gives requestId its first
        // value.
        showScreen("loading", "StreamBox", false);
        mainHandler.postDelayed(new MainActivityTask(this, 10), 400);
        // Account, home and refresh loads start together; each answer arrives through its own
        // callback in any order.
        runAsync(new MainRequestHandler(this, 11), new MainRequestHandler(this, 12), new NullCallback(1));
        loadAccount();
        loadHome();
        scheduleRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Removing before posting keeps a single queued presenceTask after several resumes.
        mainHandler.removeCallbacks(presenceTask);
        mainHandler.post(presenceTask);
        // A set pendingUrl gets its tick started again at once when the app returns.
        if (pendingUrl != null) scheduleSeekTick(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Progress is saved on leaving, except in picture-in-picture where the video keeps
        // playing.
        if (videoView != null && !isInPictureInPictureMode()) reportProgress(-1, false);
    }

    @Override
    public void onDestroy() {
        // Drops every runnable still queued on the main handler, the player tick, carousel and
        // refresh included, so none runs on a destroyed activity.
        mainHandler.removeCallbacksAndMessages(null);
        // Queued before shutdown: shutdown lets tasks already queued finish but refuses new ones,
        // so this one still runs.
        if (pendingUrl != null) serialExecutor.execute(new ScreenActionTask(this, pendingUrl, 0));
        ioExecutor.shutdown();
        serialExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onUserLeaveHint() {
        // A playing video continues in picture-in-picture when the user leaves the app.
        if (videoView != null && videoView.isPlaying()) enterPictureInPictureMode();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean inPictureInPicture, Configuration newConfig) {
        super.onPictureInPictureModeChanged(inPictureInPicture, newConfig);
        // Picture-in-picture hides the controls; leaving it shows them again.
        if (playerOverlay != null) setControlsVisible(!inPictureInPicture);
        if (inPictureInPicture) {
            mainHandler.removeCallbacks(presenceTask);
            mainHandler.post(presenceTask);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    // ---------------------------------------------------------------- async work and plumbing

    /** Runs task on ioExecutor; its answer or error reaches the callbacks on the main thread. */
    public void runAsync(JsonTask task, JsonCallback callback, ErrorCallback error) {
        // The task runs on a pool thread and its answer, null included, is posted to the main
        // thread with the callback; any Exception goes to the error callback through
        // DeferredAction kind 7. No requestId check happens here; the callbacks do their own.
        ioExecutor.execute(() -> {
            try {
                // task.run() finishes before DeferredAction is built, so a throwing task never
                // reaches the result callback.
                mainHandler.post(new DeferredAction(this, callback, task.run()));
            } catch (Exception e) {
                mainHandler.post(new DeferredAction(this, error, e, 7));
            }
        });
    }

    public JSONObject privateRequest(int requestId, JSONObject item) throws IOException {
        return new PlayRequest(this, item, 1).run();
    }

    /**
     * Both must match: the screen version and the content key; a new screen changes the first, a
     * new title path the second.
     */
    public boolean isCurrentScreen(int requestId, String key) {
        return requestId == this.requestId && key.equals(currentKey);
    }

    public boolean needsPlan() {
        // With accounts enabled, no user or no plan object needs a plan; a plan needs one only
        // when enforced (true when absent) and not active. So {} needs a plan, {"active":true}
        // does not, and {"enforced":false} never does.
        JSONObject plan = user == null ? null : user.optJSONObject("plan");
        return accountEnabled && (plan == null || plan.optBoolean("enforced", true) && !plan.optBoolean("active"));
    }

    public boolean matchesChristmas(JSONObject home) {
        JSONObject rows = home.optJSONObject("rows");
        // True when the flag is still unknown, when the home has no rows, or when the rows'
        // christmasEnabled equals the flag.
        return christmasFlag == null || rows == null || rows.optBoolean("christmasEnabled") == christmasFlag;
    }

    public void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void hideKeyboard(EditText field) {
        getSystemService(InputMethodManager.class).hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    public void openUrl(String path) {
        try {
            // Opens the site page for path in whatever app takes a VIEW intent; when none does, a
            // toast asks the user to open it by hand.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://streambox.example" + path)));
        } catch (ActivityNotFoundException e) {
            toast("Abra streambox.example" + path + " no navegador.");
        }
    }

    // ---------------------------------------------------------------- static helpers

    public static JSONObject params(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Takes the arguments as key, value pairs; an odd last argument is ignored, because
            // the loop needs i + 1 inside the array. A key that is not a String throws
            // ClassCastException.
            for (int i = 0; i + 1 < keyValues.length; i += 2) json.put((String) keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            // JSONObject.put throws JSONException for values such as a non-finite number; it
            // leaves as an unchecked IllegalArgumentException so callers need no try.
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    public static JSONObject jsonOf(Object... keyValues) {
        return params(keyValues);
    }

    public static String escapedId(JSONObject item) {
        // URL-encoded so an id with slashes or spaces stays one path segment.
        return ApiClient.urlEncode(item.optString("id"));
    }

    public static String titleOf(JSONObject item) {
        // The title, else the name, else ""; a null item gives "".
        return item == null ? "" : item.optString("title", item.optString("name"));
    }

    /** Backdrop art for full-width places, poster art otherwise, each falling back on the other. */
    public static String imageUrl(JSONObject item, boolean full) {
        // The poster falls back on the logo before the backdrop is tried. An item with only a logo
        // gives the logo either way; one with only a backdrop gives the backdrop either way.
        String poster = item.optString("poster", item.optString("logo"));
        String backdrop = item.optString("backdrop");
        return full ? (backdrop.isEmpty() ? poster : backdrop) : (poster.isEmpty() ? backdrop : poster);
    }

    /** 1990 gives "R$ 19,90". */
    public static String formatPrice(int cents) {
        // Two decimal places with a comma; 5 gives "R$ 0,05".
        return String.format(Locale.ROOT, "R$ %d,%02d", cents / 100, cents % 100);
    }

    /** Seconds as m:ss, or h:mm:ss from one hour; 3725 gives "1:02:05". */
    public static String formatTime(int seconds) {
        // Negative seconds show as 0:00; 59 gives "0:59" and 3600 gives "1:00:00".
        int s = Math.max(0, seconds);
        return s >= 3600 ? String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
    }

    public static String watchHistoryPath(JSONObject item) {
        return "/api/watch-history/" + escapedId(item);
    }

    /** Whether the first count items of both arrays have the same ids in the same order. */
    public static boolean sameItems(JSONArray a, JSONArray b, int count) {
        // Two nulls count as equal, one null as different.
        if (a == null || b == null) return a == b;
        // Only the first count items are compared. With count 3, lengths 5 and 3 both cut to 3 and
        // are compared item by item; lengths 2 and 4 cut to 2 and 3 and differ at once.
        int n = Math.min(count, Math.max(a.length(), b.length()));
        if (Math.min(count, a.length()) != Math.min(count, b.length())) return false;
        for (int i = 0; i < n; i++) {
            JSONObject x = a.optJSONObject(i), y = b.optJSONObject(i);
            // Entries that are not objects count as null, and both sides must be null together.
            if ((x == null) != (y == null) || x != null && !x.optString("id").equals(y.optString("id"))) return false;
        }
        return true;
    }

    /** Links D-pad focus left and right inside each row, and up and down between rows. */
    public static void linkFocus(View[]... rows) {
        // Ids are given in a first pass, because linking a view to its right or lower neighbour
        // needs that neighbour's id already set.
        for (int r = 0; r < rows.length; r++) {
            for (int i = 0; i < rows[r].length; i++) {
                View view = rows[r][i];
                if (view.getId() == View.NO_ID) view.setId(View.generateViewId());
            }
        }
        for (int r = 0; r < rows.length; r++) {
            for (int i = 0; i < rows[r].length; i++) {
                View view = rows[r][i];
                if (i > 0) view.setNextFocusLeftId(rows[r][i - 1].getId());
                if (i + 1 < rows[r].length) view.setNextFocusRightId(rows[r][i + 1].getId());
                // Up and down go to the same column, clamped to the last view of a shorter row:
                // index 4 under a row of three goes up to index 2. An empty neighbouring row gives
                // no link at all.
                if (r > 0 && rows[r - 1].length > 0) view.setNextFocusUpId(rows[r - 1][Math.min(i, rows[r - 1].length - 1)].getId());
                if (r + 1 < rows.length && rows[r + 1].length > 0) view.setNextFocusDownId(rows[r + 1][Math.min(i, rows[r + 1].length - 1)].getId());
            }
        }
    }

    // ---------------------------------------------------------------- view factories

    public int dpToPx(float dp) {
        // Rounded to the nearest pixel; 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    public int dp(float dp) {
        return dpToPx(dp);
    }

    /** Text sizes follow the screen width, 1.0 at 960dp, kept between 0.85 and 1.3. */
    public float scaledSize(float sp) {
        // A 1280 dp wide screen gives 1.33, clamped to 1.3, so 16 sp becomes 20.8; a 720 dp screen
        // gives 0.75, raised to 0.85.
        float scale = getResources().getConfiguration().screenWidthDp / 960f;
        return sp * Math.max(0.85f, Math.min(1.3f, scale));
    }

    public LinearLayout newRow() {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        return row;
    }

    public LinearLayout newColumn() {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }

    public TextView createText(String text, int size, int color, boolean bold) {
        TextView view = new TextView(this);
        view.setText(text);
        // Every text built here scales with screen width, including buttons and labels made from
        // it.
        view.setTextSize(scaledSize(size));
        view.setTextColor(color);
        if (bold) view.setTypeface(Typeface.DEFAULT_BOLD);
        return view;
    }

    public TextView createLabel(String text, int size, int color, boolean bold) {
        TextView view = createText(text, size, color, bold);
        view.setLineSpacing(0, 1.1f);
        return view;
    }

    public GradientDrawable createRoundedBox(int fill, int radius, int stroke) {
        GradientDrawable box = new GradientDrawable();
        box.setColor(fill);
        box.setCornerRadius(dp(radius));
        // A stroke of 0 means no border at all.
        if (stroke != 0) box.setStroke(dp(1), stroke);
        return box;
    }

    public LinearLayout createCard(int top, int bottom, int border) {
        LinearLayout card = newColumn();
        // The fill runs from top to bottom between the two colours.
        GradientDrawable box = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{top, bottom});
        box.setCornerRadius(dp(18));
        box.setStroke(dp(1), border);
        card.setBackground(box);
        card.setPadding(dp(22), dp(20), dp(22), dp(20));
        return card;
    }

    public TextView createButton(String text, boolean primary, Runnable action) {
        TextView button = createText(text, 16, primary ? 0xFF081018 : -854273, true);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(18), dp(10), dp(18), dp(10));
        button.setBackground(createRoundedBox(primary ? -7157505 : -15589839, 12, primary ? 0 : -14139815));
        button.setFocusable(true);
        button.setClickable(true);
        // The delegate is shared by every button and navigation tab.
        button.setAccessibilityDelegate(new ButtonAccessibilityDelegate());
        // action may be null; addCatalogRow and showDetailContent pass null and then set their own
        // click listener, which replaces this one.
        button.setOnClickListener(new RunnableClickListener(0, action));
        return button;
    }

    public TextView createLargeButton(String text, boolean primary, Runnable action) {
        TextView button = createButton(text, primary, action);
        // Set after createButton so it replaces the 16 sp size, still scaled by screen width.
        button.setTextSize(scaledSize(19));
        button.setPadding(dp(24), dp(15), dp(24), dp(15));
        return button;
    }

    public void addWithTopMargin(LinearLayout parent, View child, int margin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width, height from content; the margin is given in dp.
        params.topMargin = dp(margin);
        parent.addView(child, params);
    }

    /** Children of a row share its width equally, after a left gap. */
    public void addWithLeftMargin(LinearLayout parent, View child, int margin) {
        // Width 0 with weight 1: in a row of four cards each gets a quarter of the width left
        // after the margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        params.leftMargin = dp(margin);
        parent.addView(child, params);
    }

    /** A centred column inside the content, width dp wide at most. */
    public LinearLayout addCenteredColumn(int width) {
        LinearLayout row = newColumn();
        // The content width in pixels: on a 600 dp screen with the 28 dp side paddings, a 640 dp
        // request shrinks to 544 dp.
        int available = dpToPx(getResources().getConfiguration().screenWidthDp) - contentLayout.getPaddingLeft() - contentLayout.getPaddingRight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.min(dp(width), available), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(row, params);
        return row;
    }

    public void loadImage(ImageView view, String url, int width) {
        String normalized = ArtworkCache.normalizeUrl(width, url);
        // The tag is set first, even for an empty URL, so a slower earlier load for this view no
        // longer matches and is not shown.
        view.setTag(normalized);
        if (normalized.isEmpty()) return;
        // A memory hit is shown at once, without going through an executor.
        android.graphics.Bitmap cached = imageLoader.memoryCache.get(normalized);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        boolean[] cancelled = {false};
        // Widths of 640 and up go to the large-image executor, so big downloads do not hold up
        // small posters.
        imageLoader.load(normalized, width, width >= 640 ? imageLoader.largeExecutor : imageLoader.defaultExecutor,
                new BitmapDeliveryConsumer(cancelled, bitmap -> {
                    // The tag is checked again on delivery, since the view may have been reused
                    // for another URL while loading.
                    if (normalized.equals(view.getTag())) view.setImageBitmap((android.graphics.Bitmap) bitmap);
                }, 1));
    }

    public View createPoster(String url, int radius, int width) {
        ImageView poster = new ImageView(this);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        poster.setBackground(createRoundedBox(-16183786, radius, 0));
        // Clipping is turned on only for rounded posters.
        poster.setClipToOutline(radius > 0);
        poster.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        loadImage(poster, url, width);
        return poster;
    }

    /** A poster card with the title under it; it opens through the given listener. */
    public LinearLayout createTitleCard(JSONObject item, View.OnClickListener click) {
        LinearLayout card = newColumn();
        // The "title:" tag lets setFocusHighlight enlarge the card and SavedScrollState find it
        // again after a redraw.
        card.setTag("title:" + item.optString("id"));
        // A generated id gives the card something for focus links to point at.
        card.setId(View.generateViewId());
        card.setFocusable(true);
        card.setClickable(true);
        card.setOnClickListener(click);
        card.setContentDescription(titleOf(item));
        card.setPadding(dp(3), dp(3), dp(3), dp(6));
        card.setBackground(createRoundedBox(0, 10, 0));
        AspectRatioImageView poster = new AspectRatioImageView(this);
        poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        poster.setBackground(createRoundedBox(-15589839, 8, 0));
        poster.setClipToOutline(true);
        card.addView(poster, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Posted, so the poster work runs after this card has been returned and added to its row.
        mainHandler.post(new DeferredTask(this, poster, item));
        // The backdrop is fetched ahead at 900 px for the current requestId, so opening the title
        // finds it ready.
        imageLoader.prefetch(imageUrl(item, true), 900, new IsCurrentRequest(this, requestId));
        TextView title = createText(titleOf(item), 14, -854273, false);
        title.setMaxLines(2);
        title.setEllipsize(android.text.TextUtils.TruncateAt.END);
        addWithTopMargin(card, title, 6);
        return card;
    }

    /** A titled, horizontally scrolling row of poster cards. */
    public void addShelf(LinearLayout container, JSONArray items, String title) {
        // Nothing is added for a null or empty list, so no empty heading appears.
        if (items == null || items.length() == 0) return;
        LinearLayout shelf = newColumn();
        TextView heading = createText(title, 20, -854273, true);
        HeadingHelper.markAsHeading(heading);
        shelf.addView(heading);
        HorizontalScrollView scroll = new HorizontalScrollView(this);
        scroll.setHorizontalScrollBarEnabled(false);
        // The scroll view itself takes no focus; the D-pad moves straight between the cards.
        scroll.setFocusable(false);
        LinearLayout row = newRow();
        scroll.addView(row, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(150), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each card is 150 dp wide with 12 dp between cards; the first one has no left gap.
            params.leftMargin = row.getChildCount() == 0 ? 0 : dp(12);
            row.addView(createTitleCard(item, new CardBindListener(this, item, 1)), params);
        }
        addWithTopMargin(shelf, scroll, 8);
        addWithTopMargin(container, shelf, 22);
    }

    public View createPlaceholderCard(int tier, String name) {
        // Fill, border and icon come from PlanStyle for the given tier.
        LinearLayout card = createCard(PlanStyle.fillColor(tier), 0xFF0A0F1E, PlanStyle.borderColor(tier));
        IconView icon = new IconView(this, PlanStyle.iconName(tier), PlanStyle.iconColor(tier));
        icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        card.addView(icon, new LinearLayout.LayoutParams(dp(42), dp(42)));
        addWithTopMargin(card, createLabel(name, 24, -854273, true), 8);
        addWithTopMargin(card, createLabel("Em breve", 16, -6245686, false), 4);
        return card;
    }

    /** Replaces the container's content with the error and a retry button. */
    public void showError(LinearLayout container, Exception error, Runnable retry) {
        container.removeAllViews();
        // An ApiException shows its own message; any other error shows a general connection
        // message.
        String message = error instanceof ApiException ? error.getMessage() : "Falha de conexão. Tente novamente.";
        addWithTopMargin(container, createText(message, 17, -854273, false), 12);
        TextView button = createButton("Tentar novamente", true, retry);
        LinearLayout row = newRow();
        row.addView(button);
        addWithTopMargin(container, row, 12);
        // Focus moves to the retry button so the D-pad can reach it straight away.
        button.requestFocus();
    }

    public void setFocusHighlight(View view) {
        // The earlier highlight is undone first, so at most one view carries it.
        if (focusedView != null) {
            focusedView.setScaleX(1f);
            focusedView.setScaleY(1f);
            focusedView.setForeground(null);
        }
        focusedView = view;
        // Edit fields, seek bars and the player frame get no outline.
        if (view == null || view instanceof EditText || view instanceof SeekBar || view == playerLayout) return;
        view.setForeground(createRoundedBox(0, 12, -11168));
        // Title cards also grow by 5% while focused.
        if (view.getTag() instanceof String && ((String) view.getTag()).startsWith("title:")) {
            view.setScaleX(1.05f);
            view.setScaleY(1.05f);
        }
    }

    public void cancelScrollRestore() {
        if (restoreListener != null) rootLayout.getViewTreeObserver().removeOnPreDrawListener(restoreListener);
        restoreListener = null;
        restoredState = null;
    }

    /** Puts the focus and scroll of a captured state back once its view is laid out again. */
    public void restoreScroll(SavedScrollState state) {
        // An earlier restore is cancelled first, so only one pre-draw listener is ever registered.
        cancelScrollRestore();
        restoredState = state;
        restoreListener = new PreDrawLayoutListener(this, state);
        rootLayout.getViewTreeObserver().addOnPreDrawListener(restoreListener);
        // A later MultiActionRunnable is posted 1.5 s on with the requestId of this moment.
        mainHandler.postDelayed(new MultiActionRunnable(requestId, 0, this, state), 1500);
    }

    // ---------------------------------------------------------------- screens

    /**
     * Starts a new screen: requestId moves on, the content is cleared and either the navigation
     * or a back button with the title is shown.
     */
    public void showScreen(String name, String title, boolean back) {
        // Raised first, so answers still coming for the old screen are dropped.
        requestId++;
        cancelScrollRestore();
        // Records where name was opened from, except when it is the same screen, when it is the
        // screen the current one came from, or when leaving detail or player. From home to catalog
        // gives catalog→home; then catalog to genres gives genres→catalog; going back from genres
        // to catalog keeps catalog→home.
        if (!name.equals(currentScreen) && !name.equals(returnTo.get(currentScreen)) && !currentScreen.equals("detail") && !currentScreen.equals("player")) returnTo.put(name, currentScreen);
        currentScreen = name;
        currentKey = "";
        featuredLayout = null;
        // The carousel timer stops, since the featured card is gone.
        mainHandler.removeCallbacks(carouselTask);
        setTitle(title);
        contentLayout.removeAllViews();
        contentLayout.setGravity(Gravity.TOP);
        scrollView.scrollTo(0, 0);
        // The navigation hides on screens with a back button and on login and loading.
        navBar.setVisibility(back || name.equals("login") || name.equals("loading") ? View.GONE : View.VISIBLE);
        backButton = null;
        if (back) {
            LinearLayout header = newRow();
            header.setGravity(Gravity.CENTER_VERTICAL);
            backButton = createButton("‹  Voltar", false, new MainActivityTask(this, 17));
            backButton.setId(View.generateViewId());
            header.addView(backButton);
            TextView heading = createText(title, 22, -854273, true);
            HeadingHelper.markAsHeading(heading);
            heading.setPadding(dp(16), 0, 0, 0);
            header.addView(heading);
            addWithTopMargin(contentLayout, header, 8);
        }
    }

    // ---------------------------------------------------------------- navigation

    public TextView addNavTab(String label, Runnable action) {
        TextView tab = createText(label, 16, -854273, true);
        tab.setPadding(dp(12), dp(8), dp(12), dp(8));
        tab.setFocusable(true);
        tab.setClickable(true);
        tab.setBackground(createRoundedBox(0, 10, 0));
        tab.setAccessibilityDelegate(new ButtonAccessibilityDelegate());
        tab.setOnClickListener(new RunnableClickListener(0, action));
        navBar.addView(tab);
        return tab;
    }

    public void buildNav() {
        TextView brand = createText("StreamBox", 22, -7157505, true);
        brand.setPadding(0, 0, dp(16), 0);
        navBar.addView(brand);
        // The home tab is kept as the place focus goes by default.
        defaultFocus = addNavTab("Início", new NavigationAction(this, 2));
        addNavTab("Novidades", new NavigationAction(this, 0));
        addNavTab("Mais vistos", new NavigationAction(this, 1));
        addNavTab("Filmes", new ScreenActionTask(this, "filme", 2));
        addNavTab("Séries", new ScreenActionTask(this, "serie", 2));
        addNavTab("Animes", new ScreenActionTask(this, "anime", 2));
        addNavTab("Doramas", new ScreenActionTask(this, "dorama", 2));
        addNavTab("Infantil", new ScreenActionTask(this, "kids", 2));
        addNavTab("Gêneros", new MainActivityTask(this, 0));
        liveTab = addNavTab("Ao vivo", new MainActivityTask(this, 24));
        // The live tab stays hidden until live TV is enabled.
        liveTab.setVisibility(View.GONE);
        addNavTab("Explorar", new MainActivityTask(this, 28));
        addNavTab("Buscar", new MainActivityTask(this, -1));
        addNavTab("Minha lista", new MainActivityTask(this, 18));
        addNavTab("Conta", new MainActivityTask(this, 9));
        linkNavFocus();
    }

    /** Links left and right focus across the visible tabs only. */
    public void linkNavFocus() {
        linkVisible(navBar);
    }

    public void linkMenuFocus() {
        if (liveButton != null && liveButton.getParent() instanceof LinearLayout) linkVisible((LinearLayout) liveButton.getParent());
    }

    public void linkVisible(LinearLayout row) {
        ArrayList<View> visible = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // Only focusable, visible children are linked, so a hidden tab such as the live one
            // leaves no gap in the chain.
            if (child.isFocusable() && child.getVisibility() == View.VISIBLE) visible.add(child);
        }
        linkFocus(visible.toArray(new View[0]));
    }

    /** Goes back to the screen the current one was opened from, at its scroll position. */
    public void handleBack() {
        // Each case rebuilds the screen to go back to, since screens are not kept once left.
        switch (currentScreen) {
            case "player" -> new MainActivityTask(this, 3).run();
            case "detail" -> {
                switch (detailFrom) {
                    case "catalog" -> new MainActivityTask(this, 19).run();
                    case "explore" -> new MainActivityTask(this, 20).run();
                    case "more" -> new MainActivityTask(this, 21).run();
                    case "browse" -> new MainActivityTask(this, 22).run();
                    case "search" -> new MainActivityTask(this, 23).run();
                    case "mylist" -> new MainActivityTask(this, 18).run();
                    case "live" -> showLive();
                    default -> showHome();
                }
                // The focus and scroll captured in openTitle are put back once the screen shown
                // above is laid out.
                if (detailState != null) restoreScroll(detailState);
            }
            case "search" -> {
                switch (searchReturn) {
                    case "catalog" -> new ActivityTask(this, searchScroll, 0).run();
                    case "explore" -> new ActivityTask(this, searchScroll, 1).run();
                    default -> {
                        showHome();
                        // Posted, so the scroll happens after the home content has been laid out.
                        scrollView.post(new ScrollRestoreTask(scrollView, searchScroll, 0));
                    }
                }
            }
            case "plans", "pix" -> {
                // The cancel action is copied before both fields are cleared, so running it may
                // set new plan actions without them being wiped.
                Runnable action = planCancelAction;
                planAction = null;
                planCancelAction = null;
                if (action != null) action.run();
                else showHome();
            }
            // Back on the top screens closes the app.
            case "home", "login", "loading" -> finish();
            default -> {
                // Screens opened from nowhere recorded go back to the home.
                String from = returnTo.getOrDefault(currentScreen, "home");
                if (from.equals("catalog")) new MainActivityTask(this, 4).run();
                else if (from.equals("genres")) showGenres();
                else showHome();
            }
        }
    }

    // ---------------------------------------------------------------- account and sign-in

    public void loadAccount() {
        // accountVersion travels with the result callback so an answer for an older account state
        // can be told apart.
        accountLoading = true;
        runAsync(new MainRequestHandler(this, 3), new ResponseHandler(this, accountVersion, 0), new MainRequestHandler(this, 4));
    }

    public EditText createField(String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine();
        field.setTextColor(-854273);
        field.setHintTextColor(-6245686);
        field.setTextSize(scaledSize(17));
        field.setBackground(createRoundedBox(-15589839, 10, -14139815));
        field.setPadding(dp(14), dp(10), dp(14), dp(10));
        return field;
    }

    /** The sign-in form, or the create-account form when register is true. */
    public void showLogin(boolean register) {
        showScreen("login", register ? "Criar conta" : "Entrar", false);
        FrameLayout frame = new FrameLayout(this);
        // The backdrop is the screen height less 40 dp, roughly what the content area leaves.
        frame.addView(new BackdropView(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(getResources().getConfiguration().screenHeightDp) - dp(40)));
        LinearLayout form = newColumn();
        form.setPadding(dp(24), dp(150), dp(24), dp(24));
        // At most 460 dp wide, or the screen width less 56 dp on narrow screens, centred.
        FrameLayout.LayoutParams formParams = new FrameLayout.LayoutParams(Math.min(dp(460), dpToPx(getResources().getConfiguration().screenWidthDp) - dp(56)), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        frame.addView(form, formParams);
        contentLayout.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView heading = createText(register ? "Criar sua conta" : "Entrar no StreamBox", 26, -854273, true);
        HeadingHelper.markAsHeading(heading);
        form.addView(heading);
        EditText first = createField("Nome", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        EditText last = createField("Sobrenome", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        EditText email = createField("E-mail", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText password = createField("Senha", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        EditText confirm = createField("Confirme a senha", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
        CheckBox terms = new CheckBox(this);
        terms.setText("Li e aceito a política de privacidade");
        terms.setTextColor(-854273);
        CheckBox keep = new CheckBox(this);
        keep.setText("Manter conectado");
        keep.setTextColor(-854273);
        keep.setChecked(true);
        TextView error = createText("", 15, -11168, false);
        error.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        // The task gets every field, including those only shown when registering, and the
        // keep-signed-in box.
        TextView submit = createLargeButton(register ? "Criar conta" : "Entrar", true,
                new AuthSubmitTask(this, email, password, first, last, error, register, confirm, terms, keep));
        // Only the register form shows the name fields; each passes focus on to the next field
        // with Next.
        if (register) {
            addWithTopMargin(form, first, 16);
            addWithTopMargin(form, last, 10);
            first.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            first.setOnEditorActionListener(new EditorActionListener(this, EditorInfo.IME_ACTION_NEXT, last, true, first));
            last.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            last.setOnEditorActionListener(new EditorActionListener(this, EditorInfo.IME_ACTION_NEXT, email, true, last));
        }
        addWithTopMargin(form, email, register ? 10 : 18);
        email.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        email.setOnEditorActionListener(new EditorActionListener(this, EditorInfo.IME_ACTION_NEXT, password, true, email));
        LinearLayout passwordRow = newRow();
        passwordRow.setGravity(Gravity.CENTER_VERTICAL);
        passwordRow.addView(password, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        IconView eye = new IconView(this, "eye-off", -854273);
        eye.setContentDescription("Mostrar senha");
        eye.setFocusable(true);
        eye.setClickable(true);
        eye.setOnClickListener(new ClickAction(password, eye, 1));
        passwordRow.addView(eye, new LinearLayout.LayoutParams(dp(44), dp(44)));
        addWithTopMargin(form, passwordRow, 10);
        if (register) {
            addWithTopMargin(form, confirm, 10);
            addWithTopMargin(form, terms, 8);
        }
        // The last field is confirm when registering and password otherwise; Done on it goes to
        // the submit button.
        EditText lastField = register ? confirm : password;
        password.setImeOptions(register ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        if (register) password.setOnEditorActionListener(new EditorActionListener(this, EditorInfo.IME_ACTION_NEXT, confirm, true, password));
        lastField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lastField.setOnEditorActionListener(new EditorActionListener(this, EditorInfo.IME_ACTION_DONE, submit, false, lastField));
        addWithTopMargin(form, keep, 8);
        addWithTopMargin(form, error, 6);
        addWithTopMargin(form, submit, 10);
        TextView toggle = createButton(register ? "Já tenho conta" : "Criar conta", false, new ScreenToggleTask(this, register));
        addWithTopMargin(form, toggle, 10);
        (register ? first : email).requestFocus();
    }

    // ---------------------------------------------------------------- home

    public void loadHome() {
        // A load already running is not started twice.
        if (homeLoading) return;
        homeLoading = true;
        // The age is counted from the start of the request, not from its answer.
        lastLoadMillis = SystemClock.elapsedRealtime();
        runAsync(new MainRequestHandler(this, 9), new ResponseHandler(this, homeVersion, 1), new MainRequestHandler(this, 10));
    }

    /** Loads the themes every minute while the app runs, and the home again once it is 45 s old. */
    public void scheduleRefresh() {
        // Removing before posting keeps one refresh queued, since this runs again from the refresh
        // task.
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.postDelayed(refreshTask, 60000);
        // A themes request still running is not started again.
        if (!themesLoading) {
            themesLoading = true;
            runAsync(new MainRequestHandler(this, 0), new MainRequestHandler(this, 1), new MainRequestHandler(this, 2));
        }
        // Only a home already loaded is refreshed here: one loaded 50 s ago is loaded again, one
        // loaded 30 s ago is not.
        if (home != null && SystemClock.elapsedRealtime() - lastLoadMillis >= 45000) loadHome();
    }

    public void showHome() {
        showScreen("home", "StreamBox", false);
        showHomeContent();
        // The current home is drawn at once and reloaded when missing or older than 45 s.
        if (home == null || SystemClock.elapsedRealtime() - lastLoadMillis >= 45000) loadHome();
    }

    public void preloadImages(JSONObject home) {
        ActivityAliveCheck alive = new ActivityAliveCheck(this, 0);
        JSONArray featured = home.optJSONArray("featured");
        // The first featured backdrop at 900 px and the first six posters of three rows at 320 px
        // are fetched ahead while the activity lives.
        if (featured != null && featured.length() > 0) imageLoader.prefetch(imageUrl(featured.optJSONObject(0), true), 900, alive);
        JSONObject rows = home.optJSONObject("rows");
        if (rows == null) return;
        for (String key : new String[]{"launches", "films", "series"}) {
            JSONArray items = rows.optJSONArray(key);
            for (int i = 0; items != null && i < Math.min(6, items.length()); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) imageLoader.prefetch(imageUrl(item, false), 320, alive);
            }
        }
    }

    /** Draws the home from the loaded answer, or its error, while home is the screen. */
    public void showHomeContent() {
        // An answer that arrives after the user left the home does not draw it.
        if (!currentScreen.equals("home")) return;
        // Raised without calling showScreen, so shelves and history still loading for the previous
        // drawing are dropped.
        requestId++;
        featuredLayout = null;
        contentLayout.removeAllViews();
        // With no home yet, the error with a retry is shown if the load failed, or a spinner while
        // it runs.
        if (home == null) {
            if (loadError != null) showError(contentLayout, loadError, new MainActivityTask(this, 25));
            else contentLayout.addView(new ProgressBar(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
            return;
        }
        featuredItems.clear();
        JSONArray featured = home.optJSONArray("featured");
        for (int i = 0; featured != null && i < featured.length(); i++) {
            if (featured.optJSONObject(i) != null) featuredItems.add(featured.optJSONObject(i));
        }
        if (!featuredItems.isEmpty()) {
            featuredLayout = new FeaturedCard(this);
            contentLayout.addView(featuredLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(260)));
            carouselLayout = newRow();
            carouselLayout.setGravity(Gravity.CENTER);
            for (int i = 0; i < featuredItems.size(); i++) {
                View dot = new View(this);
                // The first dot starts highlighted, matching the index 0 bound below.
                dot.setBackground(createRoundedBox(i == 0 ? -7157505 : -14139815, 4, 0));
                dot.setOnClickListener(new IndexClickListener(this, i));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(22), dp(6));
                params.leftMargin = dp(4);
                carouselLayout.addView(dot, params);
            }
            addWithTopMargin(contentLayout, carouselLayout, 10);
            featuredIndex = 0;
            carouselBusy = false;
            // The carousel starts at index 0 with no step animation.
            featuredLayout.bindImage(0, false, new NoOpRunnable());
            preloadNext();
            scheduleCarouselStep();
        }
        LinearLayout menu = newRow();
        genreButton = createButton("Gêneros", false, new MainActivityTask(this, 2));
        liveButton = createButton("TV ao vivo", false, new MainActivityTask(this, 24));
        // Built hidden or shown from liveEnabled, since the home may redraw after that flag
        // changes.
        liveButton.setVisibility(liveEnabled ? View.VISIBLE : View.GONE);
        menu.addView(genreButton);
        addWithLeftMargin(menu, liveButton, 10);
        addWithLeftMargin(menu, createButton("Explorar", false, new MainActivityTask(this, 28)), 10);
        addWithTopMargin(contentLayout, menu, 16);
        linkMenuFocus();
        continueRow = newColumn();
        addWithTopMargin(contentLayout, continueRow, 8);
        // A new version for each drawing, so history rows of an earlier drawing are not filled.
        continueVersion++;
        // The continue-watching row only loads for a signed-in user with accounts enabled.
        if (user != null && accountEnabled) ioExecutor.execute(new HistoryLoader(requestId, continueVersion, continueRow, this));
        JSONObject rows = home.optJSONObject("rows");
        if (rows != null) {
            // The Christmas shelf needs both the flag known to be true and the home enabling it.
            if (Boolean.TRUE.equals(christmasFlag) && rows.optBoolean("christmasEnabled")) addShelf(contentLayout, rows.optJSONArray("christmas"), "Especial de Natal");
            // Lançamentos shows unless the home turns it off, with the title it gives or the
            // default.
            if (rows.optBoolean("launchesEnabled", true)) addShelf(contentLayout, rows.optJSONArray("launches"), rows.optString("launchesTitle", "Lançamentos"));
            addShelf(contentLayout, rows.optJSONArray("films"), "Filmes");
            addShelf(contentLayout, rows.optJSONArray("series"), "Séries");
            addShelf(contentLayout, rows.optJSONArray("dorama"), "Doramas");
            addShelf(contentLayout, rows.optJSONArray("anime"), "Animes");
        }
        // Further shelves are only named by their API path and load when they come into view.
        JSONArray shelves = home.optJSONArray("shelves");
        ArrayList<ShelfRow> lazyRows = new ArrayList<>();
        ShelfLoader loader = new ShelfLoader(this, requestId, lazyRows);
        for (int i = 0; shelves != null && i < shelves.length(); i++) {
            JSONObject shelf = shelves.optJSONObject(i);
            if (shelf == null) continue;
            LinearLayout container = newColumn();
            // Each empty lazy row keeps 220 dp of height until its shelf arrives or is hidden.
            container.setMinimumHeight(dp(220));
            lazyRows.add(new ShelfRow(shelf.optString("path"), shelf.optString("title"), container));
            // The listener gets the row's index through IndexedRunnable kind 2 on this loader,
            // tied to the current requestId.
            container.addOnAttachStateChangeListener(new AttachPreDrawListener(this, requestId, container, new IndexedRunnable(loader, lazyRows.size() - 1, 2)));
            contentLayout.addView(container);
            LinearLayout more = newRow();
            // Each lazy shelf has a button opening its full list at page 1.
            more.addView(createButton("Ver mais de " + shelf.optString("title"), false, () -> showMore(shelf, 0)));
            addWithTopMargin(contentLayout, more, 6);
        }
    }

    public void refreshChristmasShelf() {
        if (home != null && matchesChristmas(home)) showHomeContent();
    }

    /** Moves the carousel to index, or by index steps when step is true. */
    public void moveCarousel(int index, boolean step) {
        if (featuredLayout == null || featuredItems.isEmpty() || carouselBusy) return;
        // A step adds index and wraps: index 1 from item 3 of 4 gives 0. A negative step such as
        // -1 from 0 gives -1, which the check below rejects.
        int target = step ? (featuredIndex + index) % featuredItems.size() : index;
        if (target == featuredIndex || target < 0 || target >= featuredItems.size()) return;
        // Set before binding and the automatic step stopped, so neither a click nor the timer
        // starts a second move meanwhile.
        carouselBusy = true;
        mainHandler.removeCallbacks(carouselTask);
        for (int i = 0; i < carouselLayout.getChildCount(); i++) {
            carouselLayout.getChildAt(i).setBackground(createRoundedBox(i == target ? -7157505 : -14139815, 4, 0));
        }
        featuredLayout.bindImage(target, step, new MultiActionRunnable(this, featuredLayout, target));
    }

    public void preloadNext() {
        if (featuredItems.isEmpty()) return;
        // The item after the current one, wrapping to the first after the last.
        JSONObject next = featuredItems.get((featuredIndex + 1) % featuredItems.size());
        imageLoader.prefetch(imageUrl(next, true), 900, new ActivityAliveCheck(this, 0));
    }

    /** Schedules the next automatic carousel step. */
    public void scheduleCarouselStep() {
        mainHandler.removeCallbacks(carouselTask);
        // Steps only while a featured card exists; showScreen removes the task when it does not.
        if (featuredLayout != null) mainHandler.postDelayed(carouselTask, 8000);
    }

    // ---------------------------------------------------------------- browse, search and my list

    public int gridColumns() {
        // One column per 145 dp of width, from 2 to 8: 960 dp gives 6, 200 dp gives 1, raised to
        // 2.
        return Math.max(2, Math.min(8, getResources().getConfiguration().screenWidthDp / 145));
    }

    public static String typeLabel(String type) {
        switch (type) {
            case "filme": return "Filmes";
            case "serie": return "Séries";
            case "anime": return "Animes";
            case "dorama": return "Doramas";
            // Any other type, "kids" and "" included, gives Infantil.
            default: return "Infantil";
        }
    }

    /** The rows of one content type, each fetched on its own and kept free of repeats. */
    public void showCatalog(int scroll, String category) {
        currentCategory = category;
        showScreen("catalog", typeLabel(category), false);
        Catalog[] rows = Catalog.categoriesFor(category);
        LinearLayout actions = newRow();
        actions.addView(createButton("Em alta", false, new PlaybackPickRunnable(this, rows, 0)));
        addWithLeftMargin(actions, createButton("Lançamentos", false, new PlaybackPickRunnable(this, rows, 2)), 10);
        addWithLeftMargin(actions, createButton("Gêneros", false, new MainActivityTask(this, 0)), 10);
        addWithTopMargin(contentLayout, actions, 12);
        // Shared by all rows of this screen, so a title drawn in one row is not drawn again
        // further down.
        Catalog seen = new Catalog();
        int id = requestId;
        // Answers come in any order but rows are drawn in order, so a title stays in the first row that has it.
        JSONObject[] answers = new JSONObject[rows.length];
        LinearLayout[] containers = new LinearLayout[rows.length];
        // Counts rows already drawn; only a run of answered rows from this point is drawn.
        int[] drawn = {0};
        for (int i = 0; i < rows.length; i++) {
            int index = i;
            containers[i] = newColumn();
            containers[i].setMinimumHeight(dp(240));
            addWithTopMargin(contentLayout, containers[i], 4);
            JsonCallback answer = result -> {
                // A row answer for an earlier screen is dropped.
                if (id != requestId) return;
                answers[index] = result;
                // Answers for rows 2, 0, 1 draw nothing, then row 0, then rows 1 and 2 together.
                for (; drawn[0] < rows.length && answers[drawn[0]] != null; drawn[0]++) addCatalogRow(containers[drawn[0]], rows[drawn[0]], seen, answers[drawn[0]]);
            };
            // A failed row counts as an empty answer, so it is hidden and the rows after it are
            // not held back.
            runAsync(new PlaybackRequest(this, Catalog.catalogPath(1, 18, category, (String) rows[i].seenKeys), 0), answer, error -> answer.onResult(new JSONObject()));
        }
        // Posted, so the offset is applied after the new content has been laid out.
        if (scroll > 0) scrollView.post(new ScrollRestoreTask(scrollView, scroll, 0));
    }

    /** One catalog row: its titles not shown in an earlier row, or nothing when none is left. */
    public void addCatalogRow(LinearLayout container, Catalog row, Catalog seen, JSONObject result) {
        JSONArray items = new JSONArray(seen.filterNew(result.optJSONArray("items"), 12));
        if (items.length() == 0) {
            // A row with nothing new is hidden rather than left as an empty gap.
            container.setVisibility(View.GONE);
            return;
        }
        // The placeholder height is released once real content is in.
        container.setMinimumHeight(0);
        // seenIds serves as the row's heading here and as the title of the browse screen.
        addShelf(container, items, (String) row.seenIds);
        // The null action is replaced by ClickAction kind 0, which knows the row.
        TextView more = createButton("Ver tudo", false, null);
        more.setOnClickListener(new ClickAction(this, row, 0));
        LinearLayout moreRow = newRow();
        moreRow.addView(more);
        addWithTopMargin(container, moreRow, 6);
    }

    public void openCatalog(Catalog catalog) {
        showHomeBrowse((String) catalog.seenIds, (String) catalog.seenKeys, false, 0);
    }

    /** The full grid of one catalog row, keeping the current type. */
    public void showMoreFromScroll(Catalog row) {
        // The scroll is kept so a return to the catalog can come back to the same place.
        savedScroll = scrollView.getScrollY();
        String typed = Catalog.catalogPath(1, 1, currentCategory, (String) row.seenKeys);
        // Cuts the fixed prefix catalogPath gives for page 1 and limit 1, leaving the type and row
        // query; loadCatalogGrid builds its own page and limit around it.
        showHomeBrowse((String) row.seenIds, typed.substring("/api/catalog?page=1&limit=1".length()), false, 0);
    }

    public void showHomeBrowse(String title, String path, boolean fromHome, int scroll) {
        browseTitle = title;
        browsePath = path;
        browseFromHome = fromHome;
        showScreen("browse", title, true);
        LinearLayout grid = newColumn();
        addWithTopMargin(contentLayout, grid, 12);
        // The grid type is empty; the path alone carries the query.
        loadGrid(grid, "", path, scroll);
    }

    /** A paged grid in grid: card rows first, then messages and the load-more button. */
    public void loadGrid(LinearLayout grid, String type, String query, int scroll) {
        LinearLayout rows = newColumn();
        LinearLayout footer = newColumn();
        grid.addView(rows);
        grid.addView(footer);
        // On a return with a scroll offset, as many pages as were loaded before come in at once;
        // otherwise only the first.
        loadCatalogGrid(rows, footer, type, query, gridColumns(), 1, scroll, scroll > 0 ? Math.max(1, gridPage) : 1);
    }

    public void loadCatalogGrid(LinearLayout container, LinearLayout gridView, String type, String query, int columns, int page, int scrollTarget, int maxPage) {
        // Four rows per page: 6 columns ask for 24 titles.
        String path = Catalog.catalogPath(page, columns * 4, type, query);
        // The callback keeps the requestId of now, so a page for an older screen is dropped.
        GridPageCallback callback = new GridPageCallback(this, requestId, container, path, page, gridView, columns, maxPage, type, query, scrollTarget);
        JSONObject cached = pageCache.get(path);
        if (cached != null) {
            // A cached page is drawn at once, without a background request.
            callback.onResult(cached);
            return;
        }
        runAsync(new PlaybackRequest(this, path, 0), callback,
                new ErrorRetryCallback(this, requestId, container, gridView, type, query, columns, page, maxPage, scrollTarget));
    }

    /** A home shelf's titles, page by page. */
    public void showMore(JSONObject section, int scroll) {
        moreSection = section;
        showScreen("more", section.optString("title"), true);
        LinearLayout target = newColumn();
        LinearLayout moreRow = newRow();
        addWithTopMargin(contentLayout, target, 12);
        addWithTopMargin(contentLayout, moreRow, 12);
        // Starts at page 1 with an empty items array that later pages are added to.
        new LoadMoreTask(this, section, new JSONArray(), target, moreRow, 1).run();
    }

    public void showGenres() {
        showScreen("genres", "Gêneros", true);
        populateGenres(this);
    }

    public static void populateGenres(MainActivity activity) {
        LinearLayout types = activity.newRow();
        activity.addWithLeftMargin(types, activity.createButton("Todos os títulos", false, new MainActivityTask(activity, 1)), 0);
        for (String type : new String[]{"filme", "serie", "anime", "dorama", "kids"}) {
            activity.addWithLeftMargin(types, activity.createButton(typeLabel(type), false, new ScreenActionTask(activity, type, 2)), types.getChildCount() == 0 ? 0 : 10);
        }
        activity.addWithTopMargin(activity.contentLayout, types, 16);
        String[] genres = {"Ação", "Aventura", "Animação", "Comédia", "Crime", "Drama", "Família", "Fantasia",
                "Ficção Científica", "Mistério", "Música", "Romance", "Suspense", "Terror"};
        LinearLayout row = null;
        for (int i = 0; i < genres.length; i++) {
            // Four genres per row: the 14 genres make rows of 4, 4, 4 and 2.
            if (i % 4 == 0) {
                row = activity.newRow();
                activity.addWithTopMargin(activity.contentLayout, row, 12);
            }
            activity.addWithLeftMargin(row, activity.createLargeButton(genres[i], false, new ScreenActionTask(activity, genres[i], 1)), i % 4 == 0 ? 0 : 10);
        }
    }

    /**
     * Kept on the activity, so a chosen filter survives leaving explore and coming back.
     */
    public final String[] exploreType = {""};
    public final String[] exploreGenre = {""};
    public final String[] exploreYear = {""};

    /** All titles with type, genre and year filters, each picked from a dialog. */
    public void showExplore(int scroll) {
        showScreen("explore", "Explorar", false);
        LinearLayout filters = newRow();
        addWithTopMargin(contentLayout, filters, 12);
        LinearLayout container = newColumn();
        LinearLayout gridView = newColumn();
        addWithTopMargin(contentLayout, container, 12);
        addWithTopMargin(contentLayout, gridView, 0);
        FilterRefreshAction refresh = new FilterRefreshAction(this, container, gridView, exploreType, exploreGenre, exploreYear, gridColumns());
        ArrayList<String> years = new ArrayList<>();
        years.add("Todos os anos");
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        for (int y = year; y > year - 8; y--) years.add(String.valueOf(y));
        addFilter(filters, "Tipo", exploreType, new String[]{"Todos os tipos", "Filmes", "Séries", "Animes", "Doramas", "Infantil"}, refresh);
        addFilter(filters, "Gênero", exploreGenre, new String[]{"Todos os gêneros", "Ação", "Aventura", "Animação", "Comédia", "Crime", "Drama",
                "Família", "Fantasia", "Ficção Científica", "Mistério", "Música", "Romance", "Suspense", "Terror"}, refresh);
        addFilter(filters, "Ano", exploreYear, years.toArray(new String[0]), refresh);
        // Set before run, which loads that many pages and then resets it to 1.
        refresh.maxPage = scroll > 0 ? Math.max(1, gridPage) : 1;
        refresh.run();
        // A longer delay than other screens, leaving time for the grid pages to arrive before
        // scrolling.
        if (scroll > 0) scrollView.postDelayed(new ScrollRestoreTask(scrollView, scroll, 0), 600);
    }

    public void addFilter(LinearLayout filters, String name, String[] choice, String[] options, FilterRefreshAction refresh) {
        ArrayList<String> labels = new ArrayList<>(java.util.Arrays.asList(options));
        LinearLayout labelView = newRow();
        // The button shows the current choice, or the first option when none is set.
        TextView button = createButton((choice[0].isEmpty() ? options[0] : choice[0]) + "  ▾", false,
                () -> new AlertDialog.Builder(this).setTitle(name).setItems(options, new DialogChoiceListener(choice, labels, labelView, refresh)).show());
        labelView.addView(button);
        addWithLeftMargin(filters, labelView, filters.getChildCount() == 0 ? 0 : 10);
    }

    public void showSearch(String query) {
        showScreen("search", "Buscar", true);
        EditText field = createField("Buscar títulos", InputType.TYPE_CLASS_TEXT);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addWithTopMargin(contentLayout, field, 12);
        LinearLayout results = newColumn();
        addWithTopMargin(contentLayout, results, 12);
        MultiActionRunnable search = new MultiActionRunnable(requestId, 3, this, results);
        field.addTextChangedListener(new SearchTextWatcher(this, search, results));
        field.addTextChangedListener(new DebouncedTextWatcher(this, search));
        EditorActionAdapter searchKey = new EditorActionAdapter(new DeferredAction(this, field, search, 5));
        SearchEditorListener doneKey = new SearchEditorListener(this, field);
        // The search key goes first; the done handler only sees actions the search key did not
        // consume.
        field.setOnEditorActionListener((view, action, event) -> searchKey.onEditorAction(view, action, event) || doneKey.onEditorAction(view, action, event));
        searchQuery = query;
        // The text is set after the watchers are added, so a restored query searches again.
        field.setText(query);
        // The cursor goes to the end of the restored text.
        field.setSelection(query.length());
        field.requestFocus();
    }

    public static void showMyList(MainActivity activity) {
        if (activity.user == null) {
            // Without a user, the list opens again after the sign-in.
            activity.pendingAfterLogin = new MainActivityTask(activity, 18);
            activity.showLogin(false);
            return;
        }
        activity.showScreen("mylist", "Minha lista", false);
        activity.currentKey = "/api/my-list";
        activity.contentLayout.addView(new ProgressBar(activity), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.dp(60)));
        ListLoader loader = new ListLoader(activity, activity.requestId, "/api/my-list", 1);
        activity.runAsync(loader, loader, loader);
    }

    // ---------------------------------------------------------------- title detail

    public LinearLayout detailBody;

    public void openTitle(JSONObject item) {
        // The origin and its scroll are saved only when coming from another screen, so a title
        // opened from a title keeps the first origin.
        if (!currentScreen.equals("detail")) {
            detailFrom = currentScreen;
            detailScroll = scrollView.getScrollY();
            detailState = SavedScrollState.capture(rootLayout, scrollView, 0);
        }
        // A different title starts at its first season again; the same title keeps the season last
        // viewed.
        if (currentTitle == null || !currentTitle.optString("id").equals(item.optString("id"))) savedSeason = 0;
        new DeferredTask(this, false, "/api/titles/" + escapedId(item), item).run();
    }

    /** The detail of the title at path: at once from detailCache when known, then fresh. */
    public void showDetail(String path, String title, JSONObject item) {
        showScreen("detail", title, true);
        currentKey = path;
        detailBody = newColumn();
        addWithTopMargin(contentLayout, detailBody, 12);
        CacheEntry cached = detailCache.get(path);
        // A cached answer draws at once, and the fresh answer replaces it only when it differs.
        if (cached != null) showDetailContent(cached.data, false);
        else detailBody.addView(new ProgressBar(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
        ListLoader loader = new ListLoader(this, path, requestId);
        runAsync(loader, loader, new PixErrorHandler(this, requestId, detailBody, path, title, item));
    }

    public void showDetailContent(JSONObject detail, boolean fresh) {
        String text = detail.toString();
        // A fresh answer equal in text to what is drawn leaves the screen, and its focus,
        // untouched.
        if (fresh && text.equals(detailBody.getTag())) return;
        detailBody.setTag(text);
        detailBody.removeAllViews();
        currentTitle = detail;
        // The screen version and key are captured so the requests started below can be checked
        // against them.
        int id = requestId;
        String key = currentKey;
        String type = detail.optString("type");
        JSONArray seasons = detail.optJSONArray("seasons");
        boolean series = seasons != null && seasons.length() > 0;
        LinearLayout top = newRow();
        top.addView(createPoster(imageUrl(detail, false), 12, 420), new LinearLayout.LayoutParams(dp(190), dp(285)));
        LinearLayout info = newColumn();
        addWithLeftMargin(top, info, 24);
        detailBody.addView(top);
        TextView name = createText(titleOf(detail), 30, -854273, true);
        HeadingHelper.markAsHeading(name);
        info.addView(name);
        String year = detail.optString("year");
        // For example "2021  ·  Drama  ·  Filmes"; an empty year drops its part, an empty type
        // reads as Infantil.
        addWithTopMargin(info, createText((year.isEmpty() ? "" : year + "  ·  ") + detail.optString("genre") + "  ·  " + typeLabel(type.isEmpty() ? "kids" : type), 15, -6245686, false), 6);
        addWithTopMargin(info, createText(detail.optString("synopsis"), 16, -854273, false), 12);
        // One-slot arrays shared by the buttons and callbacks: the resume answer and whether a
        // save or removal is running.
        JSONObject[] resume = {null};
        boolean[] saving = {false};
        boolean[] removing = {false};
        TextView watch = createButton("▶  Assistir", true, new PlayAction(this, resume, detail, 1));
        String myListPath = "/api/my-list/" + escapedId(detail);
        TextView myList = createButton("＋  Adicionar à Minha lista", false, null);
        myList.setOnClickListener(new TitleRemoveClickListener(this, saving, id, key, myListPath, myList));
        LinearLayout buttons = newRow();
        buttons.addView(watch);
        addWithLeftMargin(buttons, myList, 10);
        addWithTopMargin(info, buttons, 18);
        TextView progress = createText("Você já começou este título.", 14, -6245686, false);
        progress.setVisibility(View.GONE);
        addWithTopMargin(info, progress, 10);
        LinearLayout resumeRow = newRow();
        resumeRow.setVisibility(View.GONE);
        TextView resumeLabel = createButton("", false, new PlayAction(this, resume, detail, 2));
        resumeLabel.setGravity(Gravity.START);
        TextView resumeAction = createButton("Remover de Continuar assistindo", false, null);
        resumeAction.setVisibility(View.GONE);
        resumeAction.setOnClickListener(new PlayClickListener(id, resumeRow, watch, resumeLabel, myList, progress, key, detail, this, true, resume, removing));
        resumeRow.addView(resumeLabel);
        addWithLeftMargin(resumeRow, resumeAction, 10);
        addWithTopMargin(info, resumeRow, 8);
        // Progress and my-list state are only asked for a signed-in user.
        if (user != null) {
            runAsync(new PlayRequest(this, detail, 0), new ContinueWatchingCallback(this, id, key, progress, series, resume, resumeLabel, resumeRow, resumeAction), new NullCallback(0));
            runAsync(new PlaybackRequest(this, myListPath, 0), new RecommendationCallback(this, saving, id, key, myList, 0), new NullCallback(0));
        }
        if (series) {
            // The saved season, else the number of the first season, else 1 when that entry is
            // missing or has none.
            seasonNumber = savedSeason > 0 ? savedSeason : seasons.optJSONObject(0) == null ? 1 : seasons.optJSONObject(0).optInt("number", 1);
            seasonLabel = createButton("Temporada " + seasonNumber + "  ▾", false, () -> setSeasonMenuOpen(seasonMenu.getVisibility() != View.VISIBLE));
            LinearLayout labelRow = newRow();
            labelRow.addView(seasonLabel);
            addWithTopMargin(detailBody, labelRow, 22);
            seasonMenu = newColumn();
            seasonMenu.setVisibility(View.GONE);
            addWithTopMargin(detailBody, seasonMenu, 8);
            LinearLayout episodes = newColumn();
            addWithTopMargin(detailBody, episodes, 8);
            showSeasons(detail, seasons, seasonMenu, episodes, 6);
        }
        // The genre string is split on "·" with any spaces: "Drama · Crime" gives "Drama" first;
        // an empty genre gives one empty string, so no genre filter is added.
        String[] genres = detail.optString("genre").split("\\s*·\\s*");
        String query = genres[0].isEmpty() ? "&sort=attention" : "&sort=attention&genre=" + ApiClient.urlEncode(genres[0]);
        // Up to 24 titles of the same type, sorted by attention, and of the first genre when there
        // is one.
        runAsync(new PlaybackRequest(this, Catalog.catalogPath(1, 24, type, query), 0), new RecommendationCallback(this, id, detail, genres, type), new NullCallback(0));
        watch.requestFocus();
    }

    /** Season buttons in menu, columns to a row, and the chosen season's episodes. */
    public void showSeasons(JSONObject detail, JSONArray seasons, LinearLayout menu, LinearLayout episodes, int columns) {
        menu.removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < seasons.length(); i++) {
            JSONObject season = seasons.optJSONObject(i);
            if (season == null) continue;
            // A season without a number takes its place: the third entry becomes 3.
            int number = season.optInt("number", i + 1);
            String name = season.optString("name", "Temporada " + number);
            if (number == seasonNumber) seasonLabel.setText(name + "  ▾");
            // A new row starts for the first button and whenever the row is full: 8 seasons in 6
            // columns make rows of 6 and 2.
            if (menu.getChildCount() == 0 || row.getChildCount() == columns) {
                row = newRow();
                addWithTopMargin(menu, row, menu.getChildCount() == 0 ? 0 : 8);
            }
            // The chosen season's button is drawn as primary.
            addWithLeftMargin(row, createButton(name, number == seasonNumber, () -> {
                seasonNumber = number;
                // The task is posted first, then the menu and episodes redraw at once for the new
                // season.
                mainHandler.post(new PostLayoutTask(this, true, detail, seasons, menu, episodes, columns));
                showSeasons(detail, seasons, menu, episodes, columns);
            }), row.getChildCount() == 0 ? 0 : 8);
        }
        // A new tag for each load, so an older season answer arriving late does not fill the list.
        Object tag = new Object();
        episodes.setTag(tag);
        episodes.removeAllViews();
        episodes.addView(new ProgressBar(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        int number = seasonNumber;
        int id = requestId;
        runAsync(() -> apiClient.fetchSeason(number, escapedId(detail)), new EpisodesCallback(this, id, episodes, tag, number, detail), error -> {
            // An error is shown only while the screen and this load are still current; its retry
            // redraws the same season.
            if (id == requestId && episodes.getTag() == tag) showError(episodes, error, () -> showSeasons(detail, seasons, menu, episodes, columns));
        });
    }

    public void setSeasonMenuOpen(boolean open) {
        seasonMenu.setVisibility(open ? View.VISIBLE : View.GONE);
        if (open) seasonMenu.requestFocus(View.FOCUS_DOWN);
    }

    // ---------------------------------------------------------------- player

    public final Runnable seekTickTask = new MainActivityTask(this, 15);
    public PlayerController playerController;
    public IconView playButton;

    /** Plays a title once its viewer is signed in and has a plan; otherwise asks for either. */
    public void showPlayerScreen(JSONObject item, int season, int episode, float speed, boolean autoPlay, JSONObject progress) {
        LaunchTask launch = new LaunchTask(this, item, season, episode, speed, autoPlay, progress);
        // A viewer without a user is sent to sign in, and the same launch runs after it.
        if (user == null && accountEnabled) {
            pendingAfterLogin = launch;
            showLogin(false);
            return;
        }
        // The screen to return to is kept unless the player is already showing.
        if (!currentScreen.equals("player")) resumeScreen = currentScreen;
        // Any running player is closed first, saving its progress.
        exitPlayer();
        // A viewer without an active plan goes to TitleOpener kind 1 with the launch instead of
        // playing.
        if (needsPlan()) {
            new TitleOpener(1, launch, item, this).run();
            return;
        }
        showScreen("player", titleOf(item), true);
        LinearLayout body = newColumn();
        addWithTopMargin(contentLayout, body, 12);
        body.addView(new ProgressBar(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
        int id = requestId;
        // A new random id for each attempt.
        String screen = UUID.randomUUID().toString();
        // The fetch is told whether to autoplay through its negated flag, plus the season and
        // episode.
        runAsync(new PlaybackFetcher(this, item, "?season=" + season + "&episode=" + episode, true, progress, !autoPlay, season, episode),
                new PlaybackStartCallback(this, id, screen, item, season, episode, speed, progress),
                error -> {
                    // The retry button runs the whole launch again, sign-in and plan checks
                    // included.
                    if (id == requestId) showError(body, error, launch);
                });
    }

    public void showSubscriptionPrompt(JSONObject item, LaunchTask launch) {
        LinearLayout card = createCard(-14991817, -15983583, -12424100);
        addWithTopMargin(contentLayout, card, 24);
        card.addView(createLabel("Assine para assistir " + titleOf(item), 26, -854273, true));
        addWithTopMargin(card, createLabel("Escolha um plano e pague com Pix. O acesso é liberado assim que o pagamento for confirmado.", 17, -6245686, false), 8);
        LinearLayout actions = newRow();
        // TitleOpener kind 0 gets the launch, so playing can continue after a plan is chosen.
        TextView plans = createLargeButton("Ver planos", true, new TitleOpener(0, launch, item, this));
        actions.addView(plans);
        addWithLeftMargin(actions, createLargeButton("Voltar", false, new MainActivityTask(this, 17)), 12);
        addWithTopMargin(card, actions, 18);
        plans.requestFocus();
    }

    public IconView createIconButton(String name, String description) {
        IconView icon = new IconView(this, name, -854273);
        icon.setContentDescription(description);
        icon.setFocusable(true);
        icon.setClickable(true);
        icon.setBackground(createRoundedBox(0x33FFFFFF, 24, 0));
        icon.setAccessibilityDelegate(new ButtonAccessibilityDelegate());
        return icon;
    }

    /**
     * Builds the player over the whole window and starts uri. resume is in seconds; nextCard adds
     * the next-episode card to a series episode.
     */
    public void startPlayer(JSONObject item, int season, int episode, int resume, Uri uri, boolean live, float speed, boolean nextCard) {
        // Called straight from other places, the player screen is shown here when not already up.
        if (!currentScreen.equals("player")) {
            resumeScreen = currentScreen;
            showScreen("player", titleOf(item), true);
        }
        // The old video stops and its tick and hide timers end before the new frame replaces it.
        stopPlayback();
        if (playerLayout != null) rootLayout.removeView(playerLayout);
        FrameLayout player = new FrameLayout(this);
        player.setBackgroundColor(Color.BLACK);
        player.setFocusable(true);
        VideoView video = new VideoView(this);
        player.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ProgressBar loading = new ProgressBar(this);
        player.addView(loading, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
        LinearLayout overlay = newColumn();
        overlay.setPadding(dp(28), dp(40), dp(28), dp(22));
        overlay.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xDD000000, 0}));
        overlay.addView(createText(titleOf(item) + (season > 0 ? "  ·  T" + season + " E" + episode : live ? "  ·  Ao vivo" : ""), 22, -854273, true));
        LinearLayout controls = newRow();
        controls.setGravity(Gravity.CENTER_VERTICAL);
        // Invisible rather than gone, so the overlay keeps its height until the controls are
        // shown.
        controls.setVisibility(View.INVISIBLE);
        addWithTopMargin(overlay, controls, 10);
        player.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // One-slot arrays shared between this method's listeners and the tick, so each sees
        // changes the others make.
        boolean[] playOnPrepared = {true};
        float[] speedSlot = {speed};
        MediaPlayer[] playerSlot = {null};
        boolean[] seeking = {false};
        // The frame is added to the root on top of everything, covering navigation and content.
        rootLayout.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerLayout = player;
        videoView = video;
        playerOverlay = overlay;
        playerReady = false;
        mediaPlayer = null;
        playback = null;
        // Resume is in seconds; the stored seek position is in milliseconds.
        seekPosition = resume * 1000;
        // A next-episode card only for a series episode that asked for one, never for live.
        NextEpisodeCard next = nextCard && !live && season > 0 ? new NextEpisodeCard(this, video, player, item, season, episode, speedSlot) : null;
        playerController = new PlayerController(this, video, player, playOnPrepared, next);
        IconView rewind = createIconButton("rewind", "Voltar 10 segundos");
        rewind.setOnClickListener(view -> seekBy(video, -10000));
        playButton = createIconButton("pause", "Pausar");
        playButton.setOnClickListener(playerController);
        IconView forward = createIconButton("forward", "Avançar 10 segundos");
        forward.setOnClickListener(view -> seekBy(video, 10000));
        SeekBar seekBar = new SeekBar(this);
        // A maximum of 1 until a real duration is known.
        seekBar.setMax(1);
        seekBar.setFocusable(true);
        TextView time = createText("0:00  /  0:00", 15, -854273, false);
        TextView speedButton = createButton(speedLabel(speedSlot[0]), false, null);
        speedButton.setOnClickListener(view -> chooseSpeed(video, speedSlot, speedButton));
        for (View control : new View[]{rewind, playButton, forward}) controls.addView(control, new LinearLayout.LayoutParams(dp(48), dp(48)));
        controls.addView(seekBar, new LinearLayout.LayoutParams(0, dp(40), 1f));
        controls.addView(time);
        // Live channels have no speed button.
        if (!live) {
            addWithLeftMargin(controls, speedButton, 10);
            // Undoes the equal width and weight that addWithLeftMargin gave, so the button wraps
            // its text.
            speedButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((LinearLayout.LayoutParams) speedButton.getLayoutParams()).weight = 0;
        }
        seekBar.setOnSeekBarChangeListener(new SeekBarSeekListener(video));
        seekBar.setOnTouchListener(new SeekBarTouchListener(this, video, seekBar, time, seeking));
        seekBar.setOnFocusChangeListener(new FocusTintListener(seekBar, 1));
        player.setOnClickListener(new ClickDispatcher(this, 0));
        video.setOnPreparedListener(new VideoPreparedListener(this, video, playerSlot, loading, next, controls, seekBar, false, item, season, episode, playOnPrepared, speedSlot, player, playerController));
        // The end is reported as finished before the next episode starts.
        video.setOnCompletionListener(mp -> {
            reportProgress(-1, true);
            if (next != null) next.playNext();
        });
        video.setOnErrorListener((mp, what, extra) -> {
            // An error from a replaced video is ignored; returning true marks it handled, so
            // VideoView shows no error dialog of its own.
            if (videoView == video) showPlayerError(item, season, episode, "Não foi possível reproduzir este vídeo agora.");
            return true;
        });
        video.setVideoURI(uri);
        player.requestFocus();
        int[] ticks = {0};
        // Runs every second until the video is replaced; while not seeking it moves the bar and
        // the time text, and every 30th tick of playback sends a progress report.
        playerTick = () -> {
            if (videoView != video) return;
            if (playerReady && !seeking[0]) {
                int position = video.getCurrentPosition();
                seekBar.setProgress(position);
                time.setText(formatTime(position / 1000) + "  /  " + formatTime(video.getDuration() / 1000));
            }
            if (next != null) next.updateCountdown();
            if (++ticks[0] % 30 == 0 && video.isPlaying()) reportProgress(-1, false);
            mainHandler.postDelayed(playerTick, 1000);
        };
        mainHandler.postDelayed(playerTick, 1000);
        // The play event is sent once per start, and not for live channels.
        if (!live) new PlaybackTicker(this, item).run();
    }

    public static String speedLabel(float speed) {
        // 1.25 gives "1,25x" and 2.0 gives "2x".
        return (speed == (int) speed ? String.valueOf((int) speed) : String.valueOf(speed).replace('.', ',')) + "x";
    }

    public void chooseSpeed(VideoView video, float[] speedSlot, TextView button) {
        float[] speeds = {0.75f, 1f, 1.25f, 1.5f, 2f};
        String[] labels = new String[speeds.length];
        for (int i = 0; i < speeds.length; i++) labels[i] = speedLabel(speeds[i]);
        // The hide timer stops while the dialog is open; DismissReloadListener follows on
        // dismissal.
        mainHandler.removeCallbacks(hideControls);
        new AlertDialog.Builder(this).setTitle("Velocidade").setItems(labels, (dialog, which) -> {
            speedSlot[0] = speeds[which];
            button.setText(labels[which]);
            // Applied only when a prepared player exists and this video is still the current one.
            if (mediaPlayer != null && videoView == video) {
                try {
                    mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speeds[which]));
                } catch (IllegalStateException | IllegalArgumentException e) {
                    // A speed the player refuses falls back to 1x in both the slot and the label.
                    speedSlot[0] = 1f;
                    button.setText(speedLabel(1f));
                }
            }
        }).setOnDismissListener(new DismissReloadListener(this)).show();
    }

    public void seekBy(VideoView video, int delta) {
        if (videoView != video || !playerReady) return;
        int duration = video.getDuration();
        // Kept from 0 to 230 ms before the end: at 595000 of 600000 ms, +10000 gives 599770. An
        // unknown duration of 0 or less leaves no upper limit.
        seekPosition = Math.max(0, Math.min(duration > 0 ? duration - 230 : Integer.MAX_VALUE, video.getCurrentPosition() + delta));
        video.seekTo(seekPosition);
        setControlsVisible(true);
    }

    /** One step of a held D-pad seek key. */
    public void seekStep() {
        // Left and rewind go back 10 s; right and fast-forward go forward 10 s.
        boolean back = pendingKeyCode == KeyEvent.KEYCODE_DPAD_LEFT || pendingKeyCode == KeyEvent.KEYCODE_MEDIA_REWIND;
        seekBy(videoView, back ? -10000 : 10000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys act on the video only when it is ready and the controls are hidden or the seek bar
        // has focus; otherwise the D-pad moves focus as usual.
        if (videoView != null && playerReady && (playerOverlay.getVisibility() != View.VISIBLE || getCurrentFocus() instanceof SeekBar)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    // Only the first press starts the repeating step; repeats while the key is
                    // held are swallowed.
                    if (pendingKeyCode == 0) {
                        pendingKeyCode = keyCode;
                        new PeriodicTickRunnable(this).run();
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    setControlsVisible(true);
                    return true;
            }
        }
        // Play/pause works even before the video is ready, through the same handler as the button.
        if (videoView != null && keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            playerController.onClick(playButton);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the held key ends the repeating seek; a code of 0 never matches.
        if (keyCode == pendingKeyCode && keyCode != 0) {
            pendingKeyCode = 0;
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void updatePlayButton(FrameLayout container, VideoView video, PlayerController controller) {
        if (videoView != video || playButton == null) return;
        boolean playing = video.isPlaying();
        // The icon name changes and invalidate redraws the view with it.
        playButton.iconName = playing ? "pause" : "play";
        playButton.setContentDescription(playing ? "Pausar" : "Reproduzir");
        playButton.invalidate();
    }

    /** Shows or hides the player controls; shown controls hide again after 5 s of playback. */
    public void setControlsVisible(boolean visible) {
        if (playerOverlay == null) return;
        mainHandler.removeCallbacks(hideControls);
        playerOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Shown controls hide after 5 s only while the video plays; a paused player keeps them up.
        if (visible && videoView != null && videoView.isPlaying()) mainHandler.postDelayed(hideControls, 5000);
        // Focus goes back to the player frame, so keys reach the player again once the controls
        // hide.
        if (!visible && playerLayout != null) playerLayout.requestFocus();
    }

    /** Reports the position in seconds, or the player's own position when seconds is -1. */
    public void reportProgress(int seconds, boolean finished) {
        // Nothing is sent before playback state exists or after the player has closed.
        if (playback == null || videoView == null) return;
        int position = seconds >= 0 ? seconds : videoView.getCurrentPosition() / 1000;
        // A negative duration is sent as 0; the one-thread executor keeps reports in the order
        // queued.
        serialExecutor.execute(new PlaybackProgressTask(this, playback, position, Math.max(0, videoView.getDuration() / 1000), finished));
    }

    public void scheduleSeekTick(long delay) {
        // Removing first leaves only one seek tick pending.
        mainHandler.removeCallbacks(seekTickTask);
        mainHandler.postDelayed(seekTickTask, delay);
    }

    public void showScreenLimit(int limit, PlayerSession session) {
        LinearLayout card = createCard(-14991817, -15983583, -12424100);
        addWithTopMargin(contentLayout, card, 24);
        card.addView(new IconView(this, "screens-in-use", -7157505), new LinearLayout.LayoutParams(dp(56), dp(56)));
        addWithTopMargin(card, createLabel("Você já está usando " + limit + " telas ao mesmo tempo.", 24, -854273, true), 10);
        addWithTopMargin(card, createLabel("Feche o vídeo em outro aparelho e tente de novo.", 17, -6245686, false), 6);
        LinearLayout actions = newRow();
        // The retry runs the stored session again, reopening the player at once.
        TextView retry = createLargeButton("Tentar novamente", true, session);
        actions.addView(retry);
        addWithLeftMargin(actions, createLargeButton("Voltar", false, new MainActivityTask(this, 17)), 12);
        addWithTopMargin(card, actions, 18);
        retry.requestFocus();
    }

    public void showPlayerError(JSONObject item, int season, int episode, String message) {
        exitPlayer();
        showScreen("player", titleOf(item), true);
        LinearLayout card = createCard(-14991817, -15983583, -12424100);
        addWithTopMargin(contentLayout, card, 24);
        card.addView(createLabel(message, 22, -854273, true));
        LinearLayout actions = newRow();
        // The site button gets the season and episode as a query for a series, or none for a film.
        TextView site = createLargeButton("Abrir no site", true, new DeferredAction(this, item, season > 0 ? "?season=" + season + "&episode=" + episode : "", 3));
        actions.addView(site);
        addWithLeftMargin(actions, createLargeButton("Voltar", false, new MainActivityTask(this, 17)), 12);
        addWithTopMargin(card, actions, 18);
        site.requestFocus();
    }

    public void stopPlayback() {
        if (videoView != null) videoView.stopPlayback();
        mainHandler.removeCallbacks(playerTick);
        mainHandler.removeCallbacks(hideControls);
        pendingKeyCode = 0;
        // Clearing playback makes later reportProgress calls do nothing, which is why exitPlayer
        // reports before calling this.
        playback = null;
    }

    /** Closes the player, saving progress and releasing its screen. */
    public void exitPlayer() {
        // Progress is reported while playback state and the video still exist.
        reportProgress(-1, false);
        stopPlayback();
        if (playerLayout != null) rootLayout.removeView(playerLayout);
        playerLayout = null;
        videoView = null;
        playerOverlay = null;
        mediaPlayer = null;
        playerReady = false;
        mainHandler.removeCallbacks(seekTickTask);
        // A held pendingUrl is handed to ScreenActionTask before all pending fields are cleared.
        if (pendingUrl != null) serialExecutor.execute(new ScreenActionTask(this, pendingUrl, 0));
        pendingUrl = null;
        pendingPlayer = null;
        pendingFlag = false;
    }

    public void goBackFromPlayer() {
        exitPlayer();
        // Returns to live, to the title last shown, or else to the home.
        if (resumeScreen.equals("live")) showLive();
        else if (resumeScreen.equals("detail") && currentTitle != null) showDetail("/api/titles/" + escapedId(currentTitle), titleOf(currentTitle), currentTitle);
        else showHome();
    }

    // ---------------------------------------------------------------- live TV

    public void showLive() {
        showScreen("live", "TV ao vivo", false);
        // Channels of an earlier visit are cleared before the new load.
        channels = null;
        LinearLayout container = newColumn();
        addWithTopMargin(contentLayout, container, 12);
        container.addView(new ProgressBar(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
        loadChannels(container, requestId);
    }

    /** Asks for the channels now and again every minute while the screen stays. */
    public void loadChannels(LinearLayout container, int id) {
        // The same PlansCallback kind 2 takes both the answer and the error.
        runAsync(new MainRequestHandler(this, 13), new PlansCallback(id, 2, container, this), new PlansCallback(id, 2, container, this));
        // Schedules the next load 60 s on with the same id and container through
        // MultiActionRunnable kind 1.
        mainHandler.postDelayed(new MultiActionRunnable(id, 1, this, (Runnable) () -> loadChannels(container, id)), 60000);
    }

    public void showChannels(LinearLayout container, JSONObject answer) {
        ArrayList<JSONObject> list = new ArrayList<>();
        JSONArray items = answer.optJSONArray("channels");
        for (int i = 0; items != null && i < items.length(); i++) {
            if (items.optJSONObject(i) != null) list.add(items.optJSONObject(i));
        }
        // A spinner replaces the old content while HistoryRowBuilder is posted with the current
        // requestId and column count.
        container.removeAllViews();
        container.addView(new ProgressBar(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
        mainHandler.post(new HistoryRowBuilder(this, container, list, requestId, gridColumns()));
    }

    public void addChannelGrid(LinearLayout container, ArrayList list, int id, int columns) {
        // A grid built for an earlier screen is not drawn.
        if (id != requestId) return;
        if (list.isEmpty()) {
            addWithTopMargin(container, createText("Nenhum canal disponível agora.", 16, -6245686, false), 8);
            return;
        }
        LinearLayout row = null;
        for (int i = 0; i < list.size(); i++) {
            JSONObject channel = (JSONObject) list.get(i);
            if (i % columns == 0) {
                row = newRow();
                addWithTopMargin(container, row, i == 0 ? 0 : 14);
            }
            LinearLayout card = newColumn();
            // A "channel:" tag, so a saved focus can find the same channel after a redraw.
            card.setTag("channel:" + channel.optString("id"));
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            card.setPadding(dp(10), dp(14), dp(10), dp(14));
            card.setBackground(createRoundedBox(-15589839, 12, -14139815));
            card.setFocusable(true);
            card.setClickable(true);
            card.setContentDescription(titleOf(channel));
            // A click plays the channel through CardBindListener kind 3.
            card.setOnClickListener(new CardBindListener(this, channel, 3));
            card.addView(new IconView(this, "live", -7157505), new LinearLayout.LayoutParams(dp(44), dp(44)));
            TextView name = createText(titleOf(channel), 16, -854273, true);
            name.setGravity(Gravity.CENTER);
            addWithTopMargin(card, name, 6);
            TextView category = createText(channel.optString("category"), 13, -6245686, false);
            category.setGravity(Gravity.CENTER);
            addWithTopMargin(card, category, 2);
            // The first card of each row has no left gap; the others 12 dp.
            addWithLeftMargin(row, card, i % columns == 0 ? 0 : 12);
        }
        // The last row is padded with empty views so its cards keep the same width: 7 channels in
        // 3 columns leave 1 card and 2 fillers; a full last row gets none.
        for (int i = list.size() % columns; i > 0 && i < columns; i++) addWithLeftMargin(row, new View(this), 12);
    }

    public void showChannelError(JSONObject item) {
        // The screen to return to is kept unless the player screen is already up.
        if (!currentScreen.equals("player")) resumeScreen = currentScreen;
        exitPlayer();
        showScreen("player", titleOf(item), true);
        LinearLayout card = createCard(-14991817, -15983583, -12424100);
        addWithTopMargin(contentLayout, card, 24);
        card.addView(createLabel("Não foi possível abrir " + titleOf(item) + " agora.", 22, -854273, true));
        LinearLayout actions = newRow();
        // The retry plays the same channel again through CardBindListener kind 3.
        TextView retry = createLargeButton("Tentar novamente", true, new CardBindListener(this, item, 3));
        actions.addView(retry);
        addWithLeftMargin(actions, createLargeButton("Voltar", false, new MainActivityTask(this, 17)), 12);
        addWithTopMargin(card, actions, 18);
        retry.requestFocus();
    }

    // ---------------------------------------------------------------- account, plans and Pix

    public static void showAccount(MainActivity activity) {
        if (activity.user == null) {
            // Without a user, the account opens again after the sign-in.
            activity.pendingAfterLogin = new MainActivityTask(activity, 9);
            activity.showLogin(false);
            return;
        }
        // The page draws from the user already known, then loadAccount asks for a fresh one.
        activity.showAccountPage();
        activity.loadAccount();
    }

    public void showAccountPage() {
        showScreen("account", "Minha conta", false);
        LinearLayout card = createCard(-14991817, -15983583, -12424100);
        addWithTopMargin(contentLayout, card, 16);
        // The name field, else first and last name joined and trimmed; no user gives "".
        String name = user == null ? "" : user.optString("name", (user.optString("firstName") + " " + user.optString("lastName")).trim());
        TextView heading = createLabel(name, 28, -854273, true);
        HeadingHelper.markAsHeading(heading);
        card.addView(heading);
        addWithTopMargin(card, createLabel(user == null ? "" : user.optString("email"), 17, -6245686, false), 4);
        JSONObject plan = user == null ? null : user.optJSONObject("plan");
        // An active plan shows its name and, when expiresAt is above 0, its end date as
        // dd/MM/yyyy; otherwise no active plan, or open access when none is needed.
        String state = !needsPlan() && plan != null ? "Plano " + plan.optString("name", "Básico") + " ativo"
                + (plan.optLong("expiresAt") > 0 ? " até " + android.text.format.DateFormat.format("dd/MM/yyyy", plan.optLong("expiresAt")) : "")
                : needsPlan() ? "Nenhum plano ativo" : "Acesso liberado";
        addWithTopMargin(card, createLabel(state, 18, needsPlan() ? -11168 : -7343686, true), 14);
        LinearLayout actions = newRow();
        TextView plans = createLargeButton(needsPlan() ? "Assinar um plano" : "Ver planos", true, new MainActivityTask(this, 26));
        actions.addView(plans);
        addWithLeftMargin(actions, createLargeButton("Política de privacidade", false, new MainActivityTask(this, 6)), 12);
        addWithLeftMargin(actions, createLargeButton("Sair", false, new MainActivityTask(this, 27)), 12);
        addWithTopMargin(card, actions, 20);
    }

    public void showPlans() {
        showScreen("plans", "Planos", true);
        LinearLayout container = newColumn();
        addWithTopMargin(contentLayout, container, 16);
        container.addView(new ProgressBar(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
        // PlansCallback kind 0 takes the answer and kind 1 the error, both with the current
        // requestId.
        runAsync(new MainRequestHandler(this, 8), new PlansCallback(requestId, 0, container, this), new PlansCallback(requestId, 1, container, this));
    }

    /** The phone and CPF/CNPJ form that asks for a Pix charge of option. */
    public void showPixForm(JSONObject plan, JSONObject option) {
        // A missing option opens nothing.
        if (option == null) return;
        showScreen("pix", "Pagamento via Pix", true);
        // The form sits in a centred column at most 640 dp wide.
        LinearLayout row = addCenteredColumn(640);
        LinearLayout card = createCard(-15588293, -16051423, -13611664);
        addWithTopMargin(row, card, 16);
        card.addView(createLabel(plan.optString("name", "Básico") + " · " + option.optString("label"), 26, -854273, true));
        addWithTopMargin(card, createLabel(formatPrice(option.optInt("priceCents")), 32, -7157505, true), 6);
        EditText phone = createField("Celular com DDD", InputType.TYPE_CLASS_PHONE);
        EditText document = createField("CPF ou CNPJ", InputType.TYPE_CLASS_NUMBER);
        addWithTopMargin(card, phone, 16);
        addWithTopMargin(card, document, 10);
        TextView status = createLabel("Informe seus dados para gerar o Pix.", 16, -6245686, false);
        addWithTopMargin(card, status, 10);
        LinearLayout actions = newColumn();
        // PaymentTask kind 1 reads both fields and writes to the status label and the actions
        // column.
        TextView submit = createLargeButton("Gerar Pix", true, new PaymentTask(this, phone, document, status, option, actions, 1));
        actions.addView(submit);
        addWithTopMargin(card, actions, 14);
        phone.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        phone.setOnEditorActionListener(new EditorActionListener(this, EditorInfo.IME_ACTION_NEXT, document, true, phone));
        document.setImeOptions(EditorInfo.IME_ACTION_DONE);
        document.setOnEditorActionListener(new EditorActionListener(this, EditorInfo.IME_ACTION_DONE, submit, false, document));
        phone.requestFocus();
    }
}
