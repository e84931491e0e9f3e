/*
 * Shows one recipe, either from a details entity passed in the intent or from an XML document
 * downloaded by recipe id. It has a portrait screen with Recipe, Photo and Reviews tabs and, on
 * wide or landscape displays, a separately built three-pane view. onCreate binds the views and
 * starts loadContent on a worker thread; loadContent sets the shared recd field, posts all view
 * building to the UI thread through handler, then downloads the photo bitmap. The favorites,
 * shopping list and e-mail actions each run on their own thread and download recd first while it
 * is still null. Tab switches save and restore the scroll offset through scrollY.
 */
package com.calteren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calteren.adapters.PopupListAdapter;
import com.calteren.adapters.StringAdapter;
import com.calteren.entities.Ingredient;
import com.calteren.entities.IngredientGroup;
import com.calteren.entities.PreparationGroup;
import com.calteren.entities.Recipe;
import com.calteren.entities.Review;
import com.calteren.utils.Html;
import com.calteren.utils.HttpConnectionUtils;
import com.calteren.utils.Prefferences;
import com.calteren.utils.StringUtils;
import com.flurry.android.FlurryAgent;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Recipe details screen: recipe text, photo and reviews, plus a landscape view.
 */
public class RecipeDetails extends NavigationActivity {

    //All the components that need to be accesible withing the class are defined here.

    public static Activity self = null;

    /**
     * Views of the portrait layout, looked up once in onCreate and then read both by UI-thread
     * listeners and by the runnables that loadContent posts.
     */
    Button back = null;
    ImageView add = null;
    TextView title = null;
    TextView subtitle = null;
    Button btn_recipe = null;
    Button btn_photo = null;
    Button btn_reviews = null;
    TextView nrServes = null;
    TextView introduction = null;
    LinearLayout recipeContent = null;
    RelativeLayout mainContainer = null;

    /**
     * Summary entity of the recipe. When the intent carries a full details entity it is derived
     * from it with toRecipe, so it is set in either case, and its id builds every download URL.
     */
    Recipe rec = null;
    Handler handler = null;
    /**
     * Full recipe details shared by every thread of this screen. Each action that needs them fills
     * this field first while it is still null, so once it is set it is reused rather than fetched
     * again.
     */
    com.calteren.entities.RecipeDetails recd = null;
    LayoutInflater inflater = null;
    /**
     * Scroll offset of the recipe tab. loadPhoto and loadReviews save it before they reset the
     * scroller to the top, and loadContent applies it again after rebuilding; it stays 0 until
     * another tab has been opened.
     */
    int scrollY = 0;

    /**
     * Decoded bitmaps for the portrait photo tab and the landscape main pane; both are recycled in
     * onDestroy.
     */
    Bitmap imageBmp = null;
    Bitmap imageBmpHoriz = null;
    /**
     * Kept so the options list's item listener can dismiss the dialog that alert.show returned.
     */
    AlertDialog alertDialog = null;

    /**
     * Created by loadContent on its worker thread only when the recipe has a full image. loadPhoto
     * adds it to the content and is wired only in that same case.
     */
    private ImageView photo = null;
    ListView listView = null;
    /**
     * Root of the landscape layout, null until the first loadHorizontal call. After that it is
     * reused and only its visibility changes between orientations.
     */
    RelativeLayout view = null;

    float lastX = 0;
    float lastY = 0;
    float moveY = 0;

    /**
     * Index into the landscape list of preparation steps. The arrow listeners keep it between 0
     * and the last index, and because the landscape view is built once it keeps its value when the
     * orientation switches back and forth.
     */
    int landPrepPos = 0;

    /**
     * Finishes the most recently created instance, which onCreate records in self, and clears the
     * reference; with no instance recorded it only sets self to null again.
     */
    public static void kill(){
        if(self != null){
            self.finish();
        }
        self = null;
    }

    /**
     * Starts the flurry session
     */
    @Override
    public void onStart() {
        // The session starts in onStart and ends in onStop, so the UserView event is logged each
        // time the screen becomes visible, not only when it is created.
        super.onStart();
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
        FlurryAgent.onEvent("UserView", null);
    }

    /**
     * Stops the flurry session
     */
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Creates the class. Assigns all the listeners and components in here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before anything else so kill can finish this screen even while its content is
        // still loading.
        self = this;
        // The no-title feature must be requested before setContentView; the platform rejects the
        // request afterwards.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_recipe);

        initNavigation();
        // The fromFav extra chooses swapToFavorites over swapToHome for the inherited navigation
        // bar.
        if(getIntent().getBooleanExtra("fromFav", false)){
            swapToFavorites();
        }else{
            swapToHome();
        }

        // The impression counter is raised before it is read, so an interstitial is considered on
        // every tenth opening. Counts 10, 20 and 30 leave remainder 0, count 11 does not, and
        // hasInterstitialAds gates it further.
        Prefferences.addImpression(this);
        if(Prefferences.getNrImpressions(this) % 10 == 0){
            if(AdManager.hasInterstitialAds()){
                AdManager.showInterstitialAd(this);
            }
        }

        inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        Log.d("curr $$$$", getIntent().getIntExtra("curr", -1) + " ");
        handler = new Handler();

        mainContainer = (RelativeLayout)findViewById(R.id.mainContainer);

        // A full details entity in the intent takes precedence. Otherwise only the summary is
        // present, and loadContent has to download the details by its id.
        if(getIntent().getSerializableExtra("recd") == null){
            rec = (Recipe)getIntent().getSerializableExtra("rec");
        }else{
            recd = (com.calteren.entities.RecipeDetails)getIntent().getSerializableExtra("recd");
            rec = recd.toRecipe();
        }

        back = (Button)findViewById(R.id.back);
        add = (ImageView)findViewById(R.id.add);
        title = (TextView)findViewById(R.id.title);
        subtitle = (TextView)findViewById(R.id.subtitle);
        btn_recipe = (Button)findViewById(R.id.btn_recipe);
        btn_photo = (Button)findViewById(R.id.btn_photo);
        btn_reviews = (Button)findViewById(R.id.btn_reviews);
        nrServes = (TextView)findViewById(R.id.nrServes);
        introduction = (TextView)findViewById(R.id.introduction);
        recipeContent = (LinearLayout)findViewById(R.id.recipeContent);

        // Navigation views inherited from NavigationActivity, bound to this layout's ids.
        nav_home_img = (ImageView)findViewById(R.id.nav_home_img);
        nav_home_text = (TextView)findViewById(R.id.nav_home_text);
        nav_search_img = (ImageView)findViewById(R.id.nav_search_img);
        nav_search_text = (TextView)findViewById(R.id.nav_search_text);
        nav_favorites_img = (ImageView)findViewById(R.id.nav_favorites_img);
        nav_favorites_text = (TextView)findViewById(R.id.nav_favorites_text);
        nav_shoppinglist_img = (ImageView)findViewById(R.id.nav_shoppinglist_img);
        nav_shoppinglist_text = (TextView)findViewById(R.id.nav_shoppinglist_text);
        nav_about_img = (ImageView)findViewById(R.id.nav_about_img);
        nav_about_text = (TextView)findViewById(R.id.nav_about_text);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // When started with fromWidget the back button is hidden. INVISIBLE rather than GONE keeps
        // its space, so the header keeps its layout.
        if(getIntent().getBooleanExtra("fromWidget", false)){
            back.setVisibility(View.INVISIBLE);
        }

        // Displays wider than 500 pixels get only the landscape layout: the portrait content is
        // hidden here, and loadContent calls loadHorizontal once the details are ready. For
        // example, a 480 pixel wide display keeps the portrait content and an 800 pixel wide one
        // does not.
        if(getWidth() > 500){
            findViewById(R.id.verticalContent).setVisibility(View.GONE);
        }

        // Loading runs off the UI thread because loadContent may download and parse both the
        // recipe and the photo. It posts its view changes back through handler, which was created
        // on the UI thread above.
        new Thread(){
            public void run(){
                loadContent();
            }
        }.start();

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions();
            }
        });

    }

    /**
     * Builds a dialog whose body is a ListView with a bold title header and a thin line header
     * above the three actions, shows it at once and keeps it in alertDialog.
     */
    public void showOptions(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        ListView ll = new ListView(this);
        ll.setCacheColorHint(0x000000);
        TextView tv = new TextView(this);
        tv.setText("Recipe Options");
        tv.setTextSize(14);
        tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
        tv.setPadding(10, 3, 10, 5);
        tv.setTextColor(0xFFFFFFFF);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        // Passing false for isSelectable keeps the title from reacting to taps, but the header
        // still takes list position 0.
        ll.addHeaderView(tv, null, false);

        TextView line = new TextView(this);
        line.setBackgroundColor(0xFFFFFFFF);
        // Text size 1 on a white background turns this empty TextView into a one-line separator.
        line.setTextSize(1);
        ll.addHeaderView(line, null, false);

        PopupListAdapter adapter = new PopupListAdapter(this, 0, new ArrayList<String>());
        adapter.add("Add to Favorites");
        adapter.add("Add to Shopping List");
        adapter.add("E-mail");
        ll.setAdapter(adapter);

        ll.setDividerHeight(1);

        // Positions are offset by the two header views
        ll.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                Log.d("POSITION", " " + pos);
                // For example, tapping E-mail, the adapter item at index 2, reports position 4
                // because the two headers come before it, so sendByEmail runs.
                if(pos == 2){
                    FlurryAgent.onEvent("AddToFavorites", null);
                    addToFavorites();
                }
                if(pos == 3){
                    FlurryAgent.onEvent("AddToShoppingList", null);
                    addToShoppingList();
                }
                if(pos == 4){
                    FlurryAgent.onEvent("SendByEmail", null);
                    sendByEmail();
                }
                // The dialog is dismissed after any selection, while the chosen action keeps
                // running on its own thread.
                if(alertDialog != null) alertDialog.dismiss();
            }
        });

        alert.setView(ll);

        alert.setNegativeButton("Cancel", null);
        alertDialog = alert.show();
    }

    /**
     * Runs entirely on a new thread. It downloads and parses the details if recd is still null,
     * builds a plain-text message from them and hands it to an e-mail chooser. Any failure,
     * including a parse error, is reported with a toast posted to the UI thread.
     */
    public void sendByEmail(){
        new Thread(){
            public void run(){
                try{
                    // Same download as in addToFavorites and addToShoppingList. The parsed entity
                    // is stored in recd, so later actions reuse it instead of downloading again.
                    if(recd == null){
                        String url = "http://www.recipes.example/tools/api/getRecipes?recipeId=" + rec.getId() + "&mbid=android";

                        InputStream is = HttpConnectionUtils.readFromUrlIS(url);

                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = builder.parse(is);
                        recd = new com.calteren.entities.RecipeDetails();
                        recd.loadFromDocument(doc);
                    }

                    // The body is concatenated in a fixed order: title line, link, stripped
                    // introduction, ingredients under their group titles, a blank line, every
                    // preparation step, then a closing link.
                    String em = "This recipes.example recipe: " + recd.getTitle() + "\n has been sent to you by a friend.\n\n";
                    em += "You can view the complete recipe online at:\n";
                    em += "http://www.recipes.example" + recd.getUrl() + "\n\n";
                    em += StringUtils.stripTags(recd.getIntroduction()) + "\n\n";
                    for(IngredientGroup ingd:recd.getIngredients()){
                        // Group titles and ingredient lines of two characters or fewer are left
                        // out, so empty or near-empty entries add no lines to the message.
                        if((ingd.getTitle() != null) && (ingd.getTitle().length() > 2)){
                            em += StringUtils.stripTags(ingd.getTitle()) + ":\n";
                        }
                        for(Ingredient ing:ingd.getIngredients()){
                            if(ing.getDescription().length() > 2){
                                em += StringUtils.stripTags(ing.getDescription()) + "\n";
                            }
                        }
                    }

                    em += "\n";
                    for(PreparationGroup prep:recd.getPreparationSteps()){
                        for(String step:prep.getPreparationStep()){
                            em += StringUtils.stripTags(step) + "\n";
                        }
                    }
                    em += "\n\n";
                    em += "Want to see how other cooks rated and reviewed this recipe? Go to http://www.recipes.example/" + recd.getUrl();

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "recipes.example Recipe");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, em);
                    // The message/rfc822 type limits the chooser to apps that handle e-mail.
                    sendIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(sendIntent, "Email:"));

                }catch(Exception e){
                    e.printStackTrace();
                    handler.post(new Runnable(){public void run(){
                        Toast.makeText(RecipeDetails.this, "Could not download recipe. Please check your internet connection", Toast.LENGTH_LONG).show();
                    }});
                }
            }
        }.start();
    }

    /**
     * Adds the full details to the list stored under the favorites key unless an entry with the
     * same id is already there, then writes the whole list back and confirms with a toast posted
     * through handler. All of this runs on a new thread, and a failure is only printed, with no
     * message shown to the user.
     */
    public void addToFavorites(){
        Log.d("RECIPE", "ADDED TO FAVORITES");
        new Thread(){
            public void run(){
                try{
                    ArrayList<com.calteren.entities.RecipeDetails> prefRecipes = null;
                    if(recd == null){
                        String url = "http://www.recipes.example/tools/api/getRecipes?recipeId=" + rec.getId() + "&mbid=android";
                        InputStream is = HttpConnectionUtils.readFromUrlIS(url);
                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = builder.parse(is);
                        recd = new com.calteren.entities.RecipeDetails();
                        recd.loadFromDocument(doc);
                    }
                    Object prefObject = null;
                    // A missing or unreadable stored object counts as no favorites at all, so the
                    // first save starts a new list.
                    try{
                        prefObject = Prefferences.getObject(RecipeDetails.this, "favorites");
                    }catch(Exception e){}
                    if(prefObject != null){
                        prefRecipes = (ArrayList<com.calteren.entities.RecipeDetails>)prefObject;
                    }else{
                        prefRecipes = new ArrayList<com.calteren.entities.RecipeDetails>();
                    }
                    // Duplicates are found by id equality. Saving the same recipe twice leaves one
                    // entry, but the list is still rewritten and the toast still appears.
                    boolean exists = false;
                    for(com.calteren.entities.RecipeDetails recipe:prefRecipes) {
                        if(recipe.getId().equals(recd.getId())){
                            exists = true;
                            break;
                        }
                    }

                    if(!exists){
                        prefRecipes.add(recd);
                    }

                    Prefferences.put(RecipeDetails.this, "favorites", prefRecipes);
                    handler.post(new Runnable(){
                        public void run(){
                            Toast.makeText(RecipeDetails.this, "Saved to Favorites", Toast.LENGTH_SHORT).show();
                        }});
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same flow as addToFavorites against the shopping key. The confirmation toast is posted
     * through the add view instead of handler, which also runs it on the UI thread.
     */
    public void addToShoppingList(){
        new Thread(){
            public void run(){
                try{
                    ArrayList<com.calteren.entities.RecipeDetails> prefRecipes = null;
                    if(recd == null){
                        String url = "http://www.recipes.example/tools/api/getRecipes?recipeId=" + rec.getId() + "&mbid=android";
                        InputStream is = HttpConnectionUtils.readFromUrlIS(url);
                        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = builder.parse(is);
                        recd = new com.calteren.entities.RecipeDetails();
                        recd.loadFromDocument(doc);
                    }
                    Object prefObject = null;
                    try{
                        prefObject = Prefferences.getObject(RecipeDetails.this, "shopping");
                    }catch(Exception e){}
                    if(prefObject != null){
                        prefRecipes = (ArrayList<com.calteren.entities.RecipeDetails>)prefObject;
                    }else{
                        prefRecipes = new ArrayList<com.calteren.entities.RecipeDetails>();
                    }
                    boolean exists = false;
                    for(com.calteren.entities.RecipeDetails recipe:prefRecipes) {
                        if(recipe.getId().equals(recd.getId())){
                            exists = true;
                            break;
                        }
                    }

                    if(!exists){
                        prefRecipes.add(recd);
                    }

                    Prefferences.put(RecipeDetails.this, "shopping", prefRecipes);
                    add.post(new Runnable(){
                        public void run(){
                            Toast.makeText(RecipeDetails.this, "Saved to Shopping List", Toast.LENGTH_SHORT).show();
                        }});
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Rebuilds the Recipe tab. It must run off the UI thread because it may block on the network,
     * and most of its view changes happen inside posted runnables. onCreate calls it, and so does
     * the recipe tab button; by then recd is set, so no download repeats. Order: resolve the
     * details, post the layout runnable, download the photo, let resetButtons style the tabs, then
     * restore scrollY after a delay.
     */
    public void loadContent(){
        FlurryAgent.onEvent("RecipeInfoTallView", null);
        // Clears whatever tab was shown and restores the recipe tab's scroller geometry, 300 wide
        // with 8 pixels of right padding; loadPhoto changes these to 360 and 48.
        handler.post(new Runnable(){
            public void run() {
                recipeContent.removeAllViews();
                ScrollView scroller = (ScrollView)findViewById(R.id.scroller);
                scroller.scrollTo(0, 0);
                scroller.getLayoutParams().width = 300;
                scroller.setPadding(0, 0, 8, 0);
            }});

        InputStream is = null;
        // Resolution order: keep an existing recd, then take a recd extra from the intent, then
        // download by the summary's id. Only the download leaves a stream for the parser below.
        if(recd == null){
            if(getIntent().getSerializableExtra("recd") != null){
                recd = (com.calteren.entities.RecipeDetails)getIntent().getSerializableExtra("recd");
            }else{
                try{
                    String url = "http://www.recipes.example/tools/api/getRecipes?recipeId=" + rec.getId() + "&mbid=android";
                    is = HttpConnectionUtils.readFromUrlIS(url);
                }catch(Exception e){
                    // If the connection itself fails, the screen closes after a toast, and the
                    // method returns before the layout is filled or the buttons are reset.
                    recipeContent.post(new Runnable(){
                        public void run() {
                            Toast.makeText(RecipeDetails.this, "Could not download recipe. Please check your internet connection", Toast.LENGTH_LONG).show();
                            finish();
                        }});
                    return;
                }
            }
        }

        try{
            // recd is assigned only after parse succeeds. A parse failure therefore leaves it
            // null, and resetButtons later shows the error toast and closes the screen.
            if(recd == null){
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                Document doc = builder.parse(is);

                recd = new com.calteren.entities.RecipeDetails();
                recd.loadFromDocument(doc);
            }

            // From here to the end of this runnable the code runs on the UI thread, while the
            // worker thread goes on to the photo download.
            handler.post(new Runnable(){public void run() {
                findViewById(R.id.pb).setVisibility(View.GONE);
                findViewById(R.id.fullpage).setVisibility(View.VISIBLE);
                findViewById(R.id.introduction).setVisibility(View.VISIBLE);
                findViewById(R.id.introduction2).setVisibility(View.VISIBLE);
                title.setText(StringUtils.removeSpecialChars(rec.getTitle()));
                // Appending an empty string turns a null source or author into the text null,
                // which replace then removes; with a null source the subtitle starts with a comma.
                subtitle.setText(StringUtils.stripTags((recd.getSource() + "").replace("null", ""))+ ", " + recd.getPublicationDate() + " " + StringUtils.stripTags((recd.getAuthor() + "").replace("null", "")));
                nrServes.setText(recd.getServingSize());

                // Each time row stays hidden unless it has a non-empty value; loadPhoto and
                // loadReviews hide these rows again.
                if((recd.getActiveTime() != null) && (recd.getActiveTime().length() > 0)){
                    TextView t = (TextView)findViewById(R.id.activeTime);
                    t.setText(recd.getActiveTime());
                    findViewById(R.id.activeTimeContainer).setVisibility(View.VISIBLE);
                }

                if((recd.getTotalTime() != null) && (recd.getTotalTime().length() > 0)){
                    TextView t = (TextView)findViewById(R.id.totalTime);
                    t.setText(recd.getTotalTime());
                    findViewById(R.id.totalTimeContainer).setVisibility(View.VISIBLE);
                }
                // When an introduction exists, the plain TextView is hidden and the HTML
                // introduction is rendered in a WebView so its markup displays. Navigation inside
                // the WebView is handled by InternalLoaderWebViewClient.
                if((recd.getIntroduction() != null) && (recd.getIntroduction().length() > 0)){
                    introduction.setVisibility(View.GONE);

                    WebView v = new WebView(RecipeDetails.this);
                    // Every HTML fragment on this tab is wrapped in the same absolutely positioned
                    // div with a 14 pixel font and small negative margins. Each is loaded against
                    // the site base URL, so relative links and images resolve.
                    v.loadDataWithBaseURL("http://www.recipes.example/", "<div style=\"font-size:14px;position:absolute;margin-left:-7px;margin-top:-4px\">" +
                            recd.getIntroduction() +
                            "</div>", "text/html", "UTF-8", "");
                    v.setWebViewClient(new InternalLoaderWebViewClient(RecipeDetails.this));
                    recipeContent.addView(v);
                }

                if(recd.getIngredients().size() > 0){
                    TextView tv = new TextView(RecipeDetails.this);
                    tv.setTextColor(Color.rgb(0x7F, 0x7F, 0x7F));
                    tv.setText("Ingredients");
                    tv.setPadding(0, 10, 0, 0);
                    recipeContent.addView(tv);

                    for(IngredientGroup group:recd.getIngredients()){
                        // A group whose title is empty after trimming gets no bold heading, but
                        // its ingredients are still listed.
                        if(group.getTitle().trim().length() > 0){
                            TextView tv2 = new TextView(RecipeDetails.this);
                            tv2.setTextColor(0xFF000000);
                            tv2.setText(group.getTitle().trim());
                            tv2.setTypeface(tv2.getTypeface(), Typeface.BOLD);
                            recipeContent.addView(tv2);
                        }

                        for(Ingredient ingredient:group.getIngredients()){
                            TextView t = new TextView(RecipeDetails.this);
                            t.setTextColor(0xFF000000);
                            t.setText(ingredient.getDescription());

                            WebView v = new WebView(RecipeDetails.this);
                            v.loadDataWithBaseURL("http://www.recipes.example/", "<div style=\"font-size:14px;position:absolute;margin-left:-7px;margin-top:-4px\">" +
                                    ingredient.getDescription() +
                                    "</div>", "text/html", "UTF-8", "");
                            v.setWebViewClient(new InternalLoaderWebViewClient(RecipeDetails.this));
                            recipeContent.addView(v);
                        }
                    }
                }

                if(recd.getPreparationSteps().size() > 0){
                    TextView tv = new TextView(RecipeDetails.this);
                    tv.setTextColor(Color.rgb(0x7F, 0x7F, 0x7F));
                    tv.setText("Preparation");
                    tv.setPadding(0, 10, 0, 0);
                    recipeContent.addView(tv);

                    for(PreparationGroup prepGroup:recd.getPreparationSteps()){
                        if(prepGroup.getTitle().trim().length() > 0){
                            TextView tv2 = new TextView(RecipeDetails.this);
                            tv2.setTextColor(0xFF000000);
                            tv2.setText(prepGroup.getTitle().trim());
                            tv2.setTypeface(tv2.getTypeface(), Typeface.BOLD);
                            recipeContent.addView(tv2);
                        }

                        for(String step:prepGroup.getPreparationStep()){
                            TextView t = new TextView(RecipeDetails.this);
                            t.setTextColor(0xFF000000);
                            t.setText(step.replaceAll("em>", "i>"));

                            // Blank lines in a step become two HTML line breaks, because a WebView
                            // renders raw newlines as spaces.
                            step = step.replaceAll("\n\n", "<br><br>");
                            WebView v = new WebView(RecipeDetails.this);
                            v.loadDataWithBaseURL("http://www.recipes.example/", "<div style=\"font-size:14px;position:absolute;margin-left:-7px;margin-top:-4px\">" +
                                    step +
                                    "</div>", "text/html", "UTF-8", "");
                            v.setWebViewClient(new InternalLoaderWebViewClient(RecipeDetails.this));
                            recipeContent.addView(v);
                        }
                    }
                }

                if((recd.getPreparationNotes() != null) && (recd.getPreparationNotes().length() > 0)){
                    if((recd.getPreparationNotesTitle() != null) && (recd.getPreparationNotesTitle().length() > 0)){
                        TextView t = new TextView(RecipeDetails.this);
                        t.setTextColor(Color.BLACK);
                        t.setText(recd.getPreparationNotesTitle());
                        t.setTypeface(Typeface.DEFAULT_BOLD);
                        t.setPadding(0, 15, 0, 0);
                        recipeContent.addView(t);
                    }

                    TextView t = new TextView(RecipeDetails.this);
                    t.setTextColor(0xFF000000);
                    t.setText(recd.getPreparationNotes());
                    t.setPadding(0, 0, 0, 15);
                    WebView v = new WebView(RecipeDetails.this);
                    // Only the notes pass through Html.replaceHtmlEntities before display; the
                    // other fragments are loaded as received.
                    v.loadDataWithBaseURL("http://www.recipes.example/", "<div style=\"font-size:14px;position:absolute;margin-left:-7px;margin-top:-4px\">" +
                            Html.replaceHtmlEntities(recd.getPreparationNotes()) +
                            "</div>", "text/html", "UTF-8", "");
                    v.setWebViewClient(new InternalLoaderWebViewClient(RecipeDetails.this));
                    recipeContent.addView(v);
                }

                if((recd.getSource() != null) && (recd.getSource().length() > 0)){
                    TextView tv2 = new TextView(RecipeDetails.this);
                    tv2.setTextColor(0xFF000000);
                    tv2.setTextSize(12);
                    tv2.setText("\n\n" + StringUtils.stripTags(recd.getSource()) + ", " + recd.getPublicationDate());
                    recipeContent.addView(tv2);
                }

                if((recd.getAuthor() != null) && (recd.getAuthor().length() > 0)){
                    TextView tv2 = new TextView(RecipeDetails.this);
                    tv2.setTextColor(0xFF000000);
                    tv2.setTextSize(12);
                    tv2.setText(StringUtils.stripTags(recd.getAuthor()));
                    recipeContent.addView(tv2);
                }

                if((recd.getImageCredit() != null) && (recd.getImageCredit().trim().length() > 0)){
                    TextView tv2 = new TextView(RecipeDetails.this);
                    tv2.setTextColor(0xFF000000);
                    tv2.setTextSize(12);
                    tv2.setText("Photo By: " + recd.getImageCredit());
                    recipeContent.addView(tv2);
                }

                // A blank TextView at the end leaves some space below the last item.
                TextView tv2 = new TextView(RecipeDetails.this);
                tv2.setText("   ");
                recipeContent.addView(tv2);

                // The recipe tab button reloads on a new thread. Since recd is set by now, that
                // call rebuilds the views without downloading again.
                btn_recipe.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        new Thread(){
                            public void run(){
                                loadContent();
                            }
                        }.start();
                    }
                });

                // The photo and reviews tabs get listeners only when they have content; otherwise
                // they are disabled, and resetButtons also hides them.
                if(recd.getImageFull() != null){
                    btn_photo.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            loadPhoto();
                        }
                    });
                }else{
                    btn_photo.setEnabled(false);
                }

                if(recd.getReviews().size() > 0){
                    btn_reviews.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            loadReviews();
                        }
                    });
                }else{
                    btn_reviews.setEnabled(false);
                }

                // On wide displays the landscape view is built here, after recd is known, because
                // loadHorizontal reads recd directly.
                if(getWidth() > 500){
                    loadHorizontal();
                }

            }});


            // The photo is decoded on the worker thread from the file that readUrlToFile returns.
            // A failed download or decode is only printed and leaves the ImageView without a
            // bitmap.
            if(recd.getImageFull() != null){
                photo = new ImageView(this);

                try{
                    G.gc();
                    imageBmp = BitmapFactory.decodeFile(HttpConnectionUtils.readUrlToFile("http://www.recipes.example/" + recd.getImageFull()));
                    photo.setImageBitmap(imageBmp);
                    Log.d("PHOTO PATH", "http://www.recipes.example/" + recd.getImageFull());
                }catch(Exception ee){ee.printStackTrace();}
            }

        }catch(Exception e1){
            e1.printStackTrace();
        }

        // resetButtons posts its own runnable, so it runs after the layout runnable above. It is
        // also where a null recd closes the screen.
        resetButtons("recipe");

        // Restore the previous scroll position once the content is laid out
        new Thread(){public void run(){
            // For example, after viewing reviews scrolled to 600, returning to the recipe tab
            // rebuilds the list at 0 and this jumps back to 600 after about 500 ms. On the first
            // load scrollY is 0, so nothing moves.
            try{Thread.sleep(500);}catch(Exception e){}
            final ScrollView scroller = (ScrollView)findViewById(R.id.scroller);
            scroller.post(new Runnable(){public void run(){
                scroller.scrollTo(0, scrollY);
            }});
        }}.start();
    }

    /**
     * Width in pixels of the default display as it is now, so the value changes with orientation;
     * the 500-pixel checks in onCreate and loadContent depend on it.
     */
    public int getWidth(){
        WindowManager w = getWindowManager();
        Display d = w.getDefaultDisplay();
        return d.getWidth();
    }

    /**
     * Styles the Recipe, Photo and Reviews tabs as one segmented control and marks sel (recipe,
     * photo or reviews) as selected. It runs on the UI thread through handler and also serves as
     * the failure exit: a null recd shows the connection toast and finishes the activity.
     */
    public void resetButtons(final String sel){
        handler.post(new Runnable(){public void run(){

            if(recd == null){
                Toast.makeText(RecipeDetails.this, "Could not download recipe. Please check your internet connection", Toast.LENGTH_LONG).show();
                finish();
            }else{

                // The recipe tab is a left segment when any other tab remains and a single segment
                // when it is alone.
                if(recd.getReviews().size() > 0 || (recd.getImageFull() != null && recd.getImageFull().length() > 0)){
                    if(sel.equals("recipe")){
                        btn_recipe.setBackgroundResource(R.drawable.tab_left_sel);
                    }else{
                        btn_recipe.setBackgroundResource(R.drawable.tab_left);
                    }
                }else{
                    if(sel.equals("recipe")){
                        btn_recipe.setBackgroundResource(R.drawable.tab_single_sel);
                    }else{
                        btn_recipe.setBackgroundResource(R.drawable.tab_single);
                    }
                }

                // With reviews present, reviews is the right segment and photo the center one.
                // Without reviews, photo becomes the right segment, or is hidden when there is no
                // image.
                if(recd.getReviews().size() > 0){
                    if(sel.equals("reviews")){
                        btn_reviews.setBackgroundResource(R.drawable.tab_right_sel);
                    }else{
                        btn_reviews.setBackgroundResource(R.drawable.tab_right);
                    }

                    if(sel.equals("photo")){
                        btn_photo.setBackgroundResource(R.drawable.tab_center_sel);
                    }else{
                        btn_photo.setBackgroundResource(R.drawable.tab_center);
                    }

                    if(recd.getImageFull().length() == 0){
                        btn_photo.setVisibility(View.GONE);
                    }
                }else{
                    btn_reviews.setVisibility(View.GONE);

                    if(recd.getImageFull().length() > 0){
                        if(sel.equals("photo")){
                            btn_photo.setBackgroundResource(R.drawable.tab_right_sel);
                        }else{
                            btn_photo.setBackgroundResource(R.drawable.tab_right);
                        }
                    }else{
                        btn_photo.setVisibility(View.GONE);
                    }
                }


                // Widths split the same strip of 360 minus 66 = 294 pixels. The recipe tab alone
                // takes all 294; with exactly one other tab each gets 294 / 2 = 147. With both
                // photo and reviews present, no width is set here and the layout's widths apply.
                if(recd.getReviews().size() == 0 && recd.getImageFull().length() == 0){
                    btn_recipe.getLayoutParams().width = 360 - 66;
                }else{
                    if(recd.getReviews().size() == 0 && recd.getImageFull().length() > 0){
                        btn_recipe.getLayoutParams().width = (360 - 66) / 2;
                        btn_photo.getLayoutParams().width = (360 - 66) / 2;
                    }

                    if(recd.getReviews().size() != 0 && recd.getImageFull().length() == 0){
                        btn_recipe.getLayoutParams().width = (360 - 66) / 2;
                        btn_reviews.getLayoutParams().width = (360 - 66) / 2;
                    }
                }

            }}});
    }

    /**
     * Shows the photo tab. It saves the recipe tab's scroll offset, widens the scroller to 360
     * with 48 pixels of right padding, then replaces the content with the photo in a 293 by 293
     * frame.
     */
    public void loadPhoto(){
        findViewById(R.id.activeTimeContainer).setVisibility(View.GONE);
        findViewById(R.id.totalTimeContainer).setVisibility(View.GONE);
        ScrollView scroller = (ScrollView)findViewById(R.id.scroller);
        // Saved before scrollTo resets it, so loadContent can restore this value when the recipe
        // tab is shown again.
        scrollY = scroller.getScrollY();
        scroller.scrollTo(0, 0);
        scroller.getLayoutParams().width = 360;
        scroller.setPadding(0, 0, 48, 0);
        resetButtons("photo");

        FlurryAgent.onEvent("RecipePhotoTallView", null);
        recipeContent.removeAllViews();
        findViewById(R.id.introduction).setVisibility(View.GONE);
        findViewById(R.id.introduction2).setVisibility(View.GONE);

        // The outline background with 2 pixels of padding on each side draws a frame, leaving 289
        // by 289 for the image inside the 293 square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(293, 293);
        photo.setBackgroundResource(R.drawable.outline_patch);
        photo.setPadding(2, 2, 2, 2);
        recipeContent.addView(photo, params);
    }

    /**
     * Shows the reviews tab with the recipe tab's scroller geometry of 300 and 8, listing each
     * review as a forks image beside its text and reviewer line.
     */
    public void loadReviews(){
        findViewById(R.id.activeTimeContainer).setVisibility(View.GONE);
        findViewById(R.id.totalTimeContainer).setVisibility(View.GONE);
        ScrollView scroller = (ScrollView)findViewById(R.id.scroller);
        scrollY = scroller.getScrollY();
        scroller.scrollTo(0, 0);
        scroller.getLayoutParams().width = 300;
        scroller.setPadding(0, 0, 8, 0);
        resetButtons("reviews");

        FlurryAgent.onEvent("RecipeReviewsTallView", null);
        recipeContent.removeAllViews();
        findViewById(R.id.introduction).setVisibility(View.GONE);
        findViewById(R.id.introduction2).setVisibility(View.GONE);
        for(Review review:recd.getReviews()){
            LinearLayout reviewLineLayout = new LinearLayout(this);
            reviewLineLayout.setOrientation(LinearLayout.HORIZONTAL);

            ImageView forksImage = new ImageView(this);
            LinearLayout.LayoutParams forksParams = new LinearLayout.LayoutParams(44, 34);
            forksParams.rightMargin = 7;

            try{
                // Only ratings starting with 1 to 4 pick a forks image, so 3.5 shows forks3. Any
                // other rating leaves the image empty, and an exception here is swallowed so the
                // review is still listed.
                if(review.getRating().startsWith("1")){forksImage.setImageResource(R.drawable.forks1);}
                if(review.getRating().startsWith("2")){forksImage.setImageResource(R.drawable.forks2);}
                if(review.getRating().startsWith("3")){forksImage.setImageResource(R.drawable.forks3);}
                if(review.getRating().startsWith("4")){forksImage.setImageResource(R.drawable.forks4);}
            }catch(Exception e2){}

            reviewLineLayout.addView(forksImage, forksParams);

            LinearLayout verticalLayout = new LinearLayout(this);
            verticalLayout.setOrientation(LinearLayout.VERTICAL);

            TextView reviewText = new TextView(this);
            reviewText.setTextColor(Color.BLACK);
            // Line breaks are flattened so each review is one wrapped paragraph. CR is dropped
            // rather than replaced, so a CRLF pair becomes a single space.
            reviewText.setText(review.getText().replaceAll("\n", " ").replaceAll("\r", ""));
            reviewText.setPadding(0, 3, 0, 0);
            verticalLayout.addView(reviewText);

            TextView reviewerText = new TextView(this);
            reviewerText.setTextColor(Color.DKGRAY);
            reviewerText.setTypeface(reviewerText.getTypeface(), Typeface.BOLD);
            reviewerText.setText("by " + review.getReviewerInfo());
            reviewerText.setPadding(0, 0, 0, 8);
            verticalLayout.addView(reviewerText);

            // The date is appended in its own try block, so a failure there still leaves the
            // by-line in place.
            try{
                reviewerText.setText(reviewerText.getText() + " on " + review.getCreationDate());
            }catch(Exception e){}

            reviewLineLayout.addView(verticalLayout);

            recipeContent.addView(reviewLineLayout);
        }
    }

    /**
     * The platform calls this only when the activity handles orientation changes itself; otherwise
     * the activity is recreated. Landscape waits for recd because loadHorizontal reads it, so
     * rotating before the details exist leaves the portrait layout in place.
     */
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && recd != null){
            loadHorizontal();
        }

        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            loadVertical();
        }
    }

    /**
     * Hides the landscape root if it was ever built and shows the portrait content; the landscape
     * view is kept for the next rotation, not removed.
     */
    public void loadVertical(){
        if(view != null)
            view.setVisibility(View.GONE);

        findViewById(R.id.verticalContent).setVisibility(View.VISIBLE);
    }

    /**
     * Builds the landscape view once, then only toggles visibility. The root fills mainContainer
     * and stacks three panes: ingredients, main and preparation. The tab buttons show one of them
     * at a time, and the clicker view and control bar are added last so they lie on top. The main
     * and preparation parts read recd and rec without null checks, so both callers invoke this
     * only once recd is set.
     */
    public void loadHorizontal(){
        if(view == null){
            view = new RelativeLayout(this);
            view.setBackgroundColor(Color.WHITE);
            mainContainer.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

            final RelativeLayout scr_ingredients = new RelativeLayout(this);
            final RelativeLayout scr_main = new RelativeLayout(this);
            final RelativeLayout scr_preparation = new RelativeLayout(this);
            scr_ingredients.setBackgroundColor(Color.WHITE);
            scr_main.setBackgroundColor(Color.WHITE);
            scr_preparation.setBackgroundColor(Color.WHITE);
            view.addView(scr_ingredients);
            view.addView(scr_main);
            view.addView(scr_preparation);


            // The control bar fills the root with bottom gravity, so its gray row of three buttons
            // sits at the bottom. Tapping the ingredients list, the main view or the preparation
            // container toggles it between visible and gone.
            final RelativeLayout controls = new RelativeLayout(this);
            controls.setGravity(Gravity.BOTTOM);

            LinearLayout ll = new LinearLayout(this);
            ll.setBackgroundColor(Color.LTGRAY);
            ll.setGravity(Gravity.CENTER_HORIZONTAL);
            ll.setPadding(10, 10, 10, 10);
            LinearLayout.LayoutParams prr = new LinearLayout.LayoutParams(120, 40);
            prr.leftMargin = 10;
            prr.rightMargin = 10;

            // An empty view placed above the panes with 60 pixel margins on the left, right and
            // bottom. It is gone while the ingredients pane is shown and visible on the other two.
            final TextView clicker = new TextView(this);

            final Button bt1 = new Button(this);
            final Button bt2 = new Button(this);
            final Button bt3 = new Button(this);

            bt1.setBackgroundResource(R.drawable.tab_single);
            bt2.setBackgroundResource(R.drawable.tab_single_sel);
            bt3.setBackgroundResource(R.drawable.tab_single);

            bt1.setText("Main");
            ll.addView(bt1, prr);
            // Each tab button makes its own pane visible and the other two invisible, logs its
            // analytics event and gives only its own button the selected background.
            bt1.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    scr_ingredients.setVisibility(RelativeLayout.INVISIBLE);
                    scr_main.setVisibility(RelativeLayout.VISIBLE);
                    scr_preparation.setVisibility(RelativeLayout.INVISIBLE);
                    clicker.setVisibility(View.VISIBLE);
                    FlurryAgent.onEvent("RecipeInfoWideView", null);

                    bt1.setBackgroundResource(R.drawable.tab_single_sel);
                    bt2.setBackgroundResource(R.drawable.tab_single);
                    bt3.setBackgroundResource(R.drawable.tab_single);
                }
            });

            bt2.setText("Ingredients");
            ll.addView(bt2, prr);
            bt2.setOnClickListener(new OnClickListener(){
                public void onClick(View v){
                    scr_ingredients.setVisibility(RelativeLayout.VISIBLE);
                    scr_main.setVisibility(RelativeLayout.INVISIBLE);
                    scr_preparation.setVisibility(RelativeLayout.INVISIBLE);
                    clicker.setVisibility(View.GONE);
                    FlurryAgent.onEvent("RecipeIngredientsWideView", null);

                    bt1.setBackgroundResource(R.drawable.tab_single);
                    bt2.setBackgroundResource(R.drawable.tab_single_sel);
                    bt3.setBackgroundResource(R.drawable.tab_single);
                }
            });

            bt3.setText("Preparation");
            ll.addView(bt3, prr);
            bt3.setOnClickListener(new OnClickListener(){
                public void onClick(View v) {
                    scr_ingredients.setVisibility(RelativeLayout.INVISIBLE);
                    scr_main.setVisibility(RelativeLayout.INVISIBLE);
                    scr_preparation.setVisibility(RelativeLayout.VISIBLE);
                    clicker.setVisibility(View.VISIBLE);
                    FlurryAgent.onEvent("RecipePreparationWideView", null);

                    bt1.setBackgroundResource(R.drawable.tab_single);
                    bt2.setBackgroundResource(R.drawable.tab_single);
                    bt3.setBackgroundResource(R.drawable.tab_single_sel);
                }
            });

            LinearLayout.LayoutParams controlsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            controls.addView(ll, controlsParams);

            /*
             * The Ingredients Sub-View Start
             */

            {
                final ListView lv = new ListView(this);
                listView = lv;
                ArrayList<String> strs = new ArrayList<String>();

                // Group titles get a # prefix and ingredient lines an @ prefix with tags stripped.
                // The prefix is the only thing that tells the two kinds apart in the single string
                // list handed to StringAdapter.
                if(recd != null)
                    if(recd.getIngredients() != null)
                        for(IngredientGroup group:recd.getIngredients()){
                            if(group.getTitle().trim().length() > 0){
                                strs.add("#" + group.getTitle().trim());
                            }
                            for(Ingredient ingredient:group.getIngredients()){
                                strs.add("@" + StringUtils.stripTags(ingredient.getDescription().trim()));
                            }
                        }

                StringAdapter adapter = new StringAdapter(this, 0, strs);
                lv.setAdapter(adapter);
                lv.setDividerHeight(1);
                lv.setCacheColorHint(0x000000);

                scr_ingredients.addView(lv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

                lv.setOnItemClickListener(new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        if(controls.getVisibility() == View.VISIBLE){
                            controls.setVisibility(View.GONE);
                        }else{
                            controls.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            /*
             * The Ingredients Sub-View End
             */

            /*
             * The Main Sub-View Start
             */

            {
                // The main pane is inflated with no parent and added to scr_main below. Its local
                // title and subtitle shadow the fields of the same names, so the portrait header
                // is not touched.
                View main = inflater.inflate( R.layout.browse_landscape, null );

                final ImageView large_image = (ImageView)main.findViewById(R.id.large_image);
                ImageButton btn_add = (ImageButton)main.findViewById(R.id.btn_add);
                TextView title = (TextView)main.findViewById(R.id.title);
                TextView subtitle = (TextView)main.findViewById(R.id.subtitle);
                ImageView forks = (ImageView)main.findViewById(R.id.forks);
                TextView nrforks = (TextView)main.findViewById(R.id.nrforks);
                ImageButton make_recipe = (ImageButton)main.findViewById(R.id.make_recipe);
                make_recipe.setVisibility(View.GONE);

                btn_add.setOnClickListener(new OnClickListener(){
                    public void onClick(View arg0) {
                        showOptions();
                    }
                });

                title.setText(StringUtils.removeSpecialChars(recd.getTitle()));
                // The landscape image view is stored on rec, so the download thread below can post
                // the bitmap into it through rec.getImage.
                rec.setImage(large_image);
                subtitle.setText(StringUtils.stripTags((recd.getSource() + "").replace("null", ""))+ ", " + (recd.getPublicationDate() + "").replace("null", "") + " " + StringUtils.stripTags((recd.getAuthor() + "").replace("null", "")));

                // A missing rating becomes 0 before any startsWith call. The count text uses only
                // the first character, plural except for 1: 3.5 gives 3 forks and forks3, 1 gives
                // 1 fork, and 0 hides both the image and the count.
                if( rec.getRating() == null || rec.getRating().length() == 0){
                    rec.setRating("0");	
                }
                if(rec.getRating().startsWith("1")){forks.setImageResource(R.drawable.forks1);}
                if(rec.getRating().startsWith("2")){forks.setImageResource(R.drawable.forks2);}
                if(rec.getRating().startsWith("3")){forks.setImageResource(R.drawable.forks3);}
                if(rec.getRating().startsWith("4")){forks.setImageResource(R.drawable.forks4);}

                if((rec.getRating() == null) || (rec.getRating().length() == 0)){
                    rec.setRating("0");	
                }
                String tx = rec.getRating().substring(0, 1) + " fork" + (rec.getRating().startsWith("1")?"":"s");
                nrforks.setText(tx);

                if(rec.getRating().startsWith("0")){
                    nrforks.setVisibility(View.GONE);
                    forks.setVisibility(View.GONE);
                }

                // When rec.isPhotoed() is true, the full image is downloaded on its own thread
                // into imageBmpHoriz; on any failure the placeholder no_photo_260 is shown
                // instead.
                if(rec.isPhotoed()){
                    new Thread(){
                        public void run(){
                            try{
                                imageBmpHoriz = BitmapFactory.decodeFile(HttpConnectionUtils.readUrlToFile("http://www.recipes.example/" + recd.getImageFull()));
                                rec.getImage().post(new Runnable(){
                                    public void run(){
                                        rec.getImage().setImageBitmap(imageBmpHoriz);
                                    }});
                            }catch(Exception e){
                                rec.getImage().post(new Runnable(){
                                    public void run(){
                                        rec.getImage().setImageResource(R.drawable.no_photo_260);
                                    }});
                            }
                        }
                    }.start();
                }

                scr_main.addView(main);

                main.setOnClickListener(new OnClickListener(){
                    public void onClick(View arg0) {
                        if(controls.getVisibility() == View.VISIBLE){
                            controls.setVisibility(View.GONE);
                        }else{
                            controls.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            /*
             * The Preparation Sub-View Start
             */

            {
                // The preparation pane flattens all groups into one list of steps and drops any
                // step of two characters or fewer. It shows one step at a time in large bold text,
                // with a dot per step and left and right arrows.
                RelativeLayout container = new RelativeLayout(this);

                final ArrayList<String> steps = new ArrayList<String>();
                final ArrayList<ImageView> dotImages = new ArrayList<ImageView>();
                for(PreparationGroup prep:recd.getPreparationSteps()){
                    for(String step:prep.getPreparationStep()){
                        if(step.length() > 2){
                            steps.add(step);
                        }
                    }
                }

                LinearLayout dots = new LinearLayout(this);
                dots.setGravity(Gravity.CENTER_HORIZONTAL);
                dots.setPadding(0, 10, 0, 0);
                // One white 27 by 27 dot is added per kept step, so dotImages and steps share
                // indices; the dot at landPrepPos is later made red.
                for(int i=0;i<steps.size();i++){
                    ImageView im = new ImageView(this);
                    dotImages.add(im);

                    im.setImageResource(R.drawable.white_point);
                    dots.addView(im, new LinearLayout.LayoutParams(27, 27));
                }

                container.addView(dots, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                ScrollView textScroll = new ScrollView(this);
                textScroll.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                textScroll.setPadding(40, 40, 40, 40);
                final TextView text = new TextView(this);
                // With no steps the text is empty and no dot is colored; otherwise the current
                // step is shown with its newlines turned into spaces.
                text.setText(steps.isEmpty() ? "" : steps.get(landPrepPos).replaceAll("\n", " "));
                text.setGravity(Gravity.CENTER_HORIZONTAL);
                text.setTypeface(text.getTypeface(), Typeface.BOLD);
                text.setTextSize(20);
                text.setTextColor(Color.BLACK);
                textScroll.addView(text);

                container.addView(textScroll);

                LinearLayout btn_left = new LinearLayout(this);
                btn_left.setPadding(15, 0, 10, 0);
                ImageView im1 = new ImageView(this);
                im1.setImageResource(R.drawable.steps_arrow_left);
                btn_left.addView(im1);
                btn_left.setGravity(Gravity.CENTER_VERTICAL);
                container.addView(btn_left, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT));

                RelativeLayout rll = new RelativeLayout(this);
                rll.setGravity(Gravity.RIGHT);

                LinearLayout btn_right = new LinearLayout(this);
                btn_right.setPadding(15, 0, 10, 0);
                ImageView im2 = new ImageView(this);
                im2.setImageResource(R.drawable.steps_arrow_right);
                btn_right.addView(im2);
                btn_right.setGravity(Gravity.CENTER_VERTICAL);
                rll.addView(btn_right, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT));

                // rll fills the container with right gravity, so the right arrow sits at the right
                // edge while btn_left stays at the left.
                container.addView(rll, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
                if(!steps.isEmpty()) dotImages.get(landPrepPos).setImageResource(R.drawable.red_point);

                btn_left.setOnClickListener(new OnClickListener(){
                    public void onClick(View v) {
                        // The index stops at 0, so extra left taps only redraw. For example, with
                        // 4 steps at position 2, a left tap moves to 1 and the second dot turns
                        // red.
                        if(landPrepPos > 0){
                            landPrepPos--;
                        }
                        text.setText(steps.isEmpty() ? "" : steps.get(landPrepPos).replaceAll("\n", " "));

                        // All dots are reset to white before the current one is marked, so exactly
                        // one dot is red when steps exist.
                        for(int i=0;i<dotImages.size();i++){
                            dotImages.get(i).setImageResource(R.drawable.white_point);
                        }
                        if(!steps.isEmpty()) dotImages.get(landPrepPos).setImageResource(R.drawable.red_point);
                    }
                });

                btn_right.setOnClickListener(new OnClickListener(){
                    public void onClick(View v) {
                        // The index stops at steps.size() - 1. For example, with 4 steps at
                        // position 3, a right tap keeps 3 and only redraws.
                        if(landPrepPos < steps.size() - 1){
                            landPrepPos++;
                        }
                        text.setText(steps.isEmpty() ? "" : steps.get(landPrepPos).replaceAll("\n", " "));

                        for(int i=0;i<dotImages.size();i++){
                            dotImages.get(i).setImageResource(R.drawable.white_point);
                        }
                        if(!steps.isEmpty()) dotImages.get(landPrepPos).setImageResource(R.drawable.red_point);
                    }
                });

                scr_preparation.addView(container);

                container.setOnClickListener(new OnClickListener(){
                    public void onClick(View arg0) {
                        if(controls.getVisibility() == View.VISIBLE){
                            controls.setVisibility(View.GONE);
                        }else{
                            controls.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            /*
             * The Preparation Sub-View End
             */

            RelativeLayout.LayoutParams clickParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            // The clicker's layout leaves a 60 pixel margin on the left, right and bottom.
            clickParams.leftMargin = 60;
            clickParams.rightMargin = 60;
            clickParams.bottomMargin = 60;
            // The ingredients pane starts visible, matching the selected background given to bt2
            // above.
            scr_ingredients.setVisibility(RelativeLayout.VISIBLE);
            scr_main.setVisibility(RelativeLayout.INVISIBLE);
            scr_preparation.setVisibility(RelativeLayout.INVISIBLE);
            // Added after the three panes, so clicker and then controls are drawn above them.
            view.addView(clicker, clickParams);
            view.addView(controls, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        }

        // Runs on every call, including after the first build, to switch from portrait to the kept
        // landscape view.
        findViewById(R.id.verticalContent).setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);

    }


    /**
     * Offers the same three actions as the options dialog through the menu. Each runs only when
     * rec is set, since every action builds its download URL from rec's id.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item2 = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Add to Favorites"); 
        item2.setOnMenuItemClickListener(new OnMenuItemClickListener(){
            public boolean onMenuItemClick(MenuItem item) {
                if(rec != null){
                    addToFavorites();
                }
                return true;
            }});

        item2 = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Add to Shopping List"); 
        item2.setOnMenuItemClickListener(new OnMenuItemClickListener(){
            public boolean onMenuItemClick(MenuItem item) {
                if(rec != null){
                    addToShoppingList();
                }
                return true;
            }});

        item2 = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "E-mail"); 
        item2.setOnMenuItemClickListener(new OnMenuItemClickListener(){
            public boolean onMenuItemClick(MenuItem item) {
                if(rec != null){
                    sendByEmail();
                }
                return true;
            }});

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // recycle frees the pixel memory of both decoded bitmaps, and views still holding them can
        // no longer draw them, so this is done only on destruction.
        super.onDestroy();

        if(imageBmp != null){
            imageBmp.recycle();
        }

        if(imageBmpHoriz != null){
            imageBmpHoriz.recycle();
        }
        G.gc();
    }
}
