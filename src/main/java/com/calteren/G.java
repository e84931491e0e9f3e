/*
 * Central holder of constants and small helpers: service URLs built on one base address, analytics
 * settings, ordered label lists for each search-filter category, a map from those labels to
 * numeric filter ids, and a list of upper-cased shopping-section names. Everything is static and
 * is set up once when the class initializes, with static fields filled in textual order, so the
 * label lists exist before FILTER_IDS and INGREDIENTS are built. The labels link the pieces: the
 * same label string is a key in FILTER_IDS and, through imgOn and imgOff, names an icon asset. For
 * example, "Lamb" maps to id "99" and to "search/icon_lamb_on.png".
 */
package com.calteren;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only static members and keeps no per-instance state.
 */
public class G {
  /**
   * As a static final boolean initialized with a literal, this is a compile-time constant, so its
   * value is inlined into any class that reads it; those classes must be recompiled after a
   * change.
   */
  public final static boolean MANUAL_MEMORY_MANAGE = false;
  
  /**
   * Every URL below except WIDGET_URL is concatenated onto this base, so changing the host here
   * moves them all together.
   */
  public final static String BASE_URL        = "http://www.cookbook.example/";
  /**
   * A URL template rather than a ready URL: the literal #OFFSET# token stands where the
   * resultOffset number goes, and the string ends with an empty att= parameter. With pageSize=50,
   * the third page would start at resultOffset 100.
   */
  public final static String CATEGORY_URL   = BASE_URL + "tools/searchresults/recipes/xml?search=&type=simple&sort=10&resultOffset=#OFFSET#&pageSize=50&mbid=android&att=";
  /**
   * Same query as SEARCH_FULL_URL except pageSize=1, so it asks for a single result instead of
   * fifty.
   */
  public final static String SEARCH_URL = BASE_URL + "tools/searchresults/recipes/xml?search=&type=simple&sort=0&resultOffset=0&pageSize=1&mbid=android";
  public final static String SEARCH_FULL_URL = BASE_URL + "tools/searchresults/recipes/xml?search=&type=simple&sort=0&resultOffset=0&pageSize=50&mbid=android";
  /**
   * Base for the ads feed; ADS_URL is this plus a file name, so other files under the same folder
   * can be built from it as well.
   */
  public final static String ADS_BASE_URL    = BASE_URL + "feeds/iphone/ads/";
  public final static String ADS_URL         = ADS_BASE_URL + "rules.xml";
  public final static String BUTTONS_URL     = BASE_URL + "feeds/iphone/home/buttons.xml";
  /**
   * Points at a separate feeds host rather than BASE_URL, so changing the base address does not
   * move it.
   */
  public final static String WIDGET_URL      = "http://feeds.cookbook.example/newrecipes?format=xml";
  public final static String APP_ID = "android"; 
  public final static String FLURRY_KEY = "YOUR_FLURRY_API_KEY";
  public final static boolean FLURRY_ON = true;
  public final static String FLURRY_GENERAL_VIEW = "UserView";  
  /**
   * final fixes only the reference; the ArrayList itself stays mutable and is one shared instance,
   * so an add or remove through it is seen by every reader. Element order is the order the strings
   * are written.
   */
  public static final ArrayList<String> SEARCH_MAIN_INGREDIENTS = arrayFromStrings(
    "Apple", "Avocado", "Bacon", "Banana", "Bean", "Beef", "Berry", "Bread", "Broccoli", "Carrot", "Cauliflower", "Cheese", "Chicken", "Chocolate", "Corn",
    "Duck", "Egg", "Grape", "Grapefruit", "Ham", "Ice Cream", "Lamb", "Leafy Green", "Lemon", "Lime", "Melon", "Mushroom", "Nut", "Orange", "Pasta", "Peach",
    "Pear", "Pepper", "Pork", "Potato", "Rice/Grain", "Sausage", "Seafood", "Squash", "Tofu", "Tomato", "Turkey", "Yogurt" );
  /**
   * Each entry here also appears as a key in FILTER_IDS under exactly the same spelling; for
   * example, "Hors D'Oeuvre" maps to "121".
   */
  public static final ArrayList<String> SEARCH_MEAL_COURSE = arrayFromStrings(
    "Appetizer", "Breakfast", "Brunch", "Buffet", "Dessert", "Dinner", "First Course", "Hors D'Oeuvre", "Lunch", "Main Course", "Side", "Snack"
  );
  public static final ArrayList<String> SEARCH_CUISINE = arrayFromStrings(
    "African", "American", "Asian", "Cajun/Creole", "Central/South American", "Chinese", "Eastern European", "English/Scottish", "French", "German", "Greek", "Indian", "Irish", "Italian", "Japanese", "Jewish", "Korean", "Latin American",
    "Mediterranean", "Mexican", "Middle Eastern", "Moroccan", "Scandinavian", "Southeast Asian", "Southern/Soul Food", "Southwestern", "Spanish/Portuguese", "Thai", "Vietnamese"
  );  
  public static final ArrayList<String> SEARCH_DIETARY_CONSIDERATION = arrayFromStrings(
    "Healthy", "Low Fat", "Low Cal", "Low Carb", "Vegetarian", "Vegan", "High Fiber", "Kosher", "Low Sodium", "Low/No Sugar", "Raw", "Wheat/Gluten-Free"
  );
  /**
   * The trailing space in "Bread " is part of the label: FILTER_IDS maps "Bread" to "428" (main
   * ingredient) but "Bread " to "27" (dish type). imgOn strips spaces, so both still give
   * "search/icon_bread_on.png".
   */
  public static final ArrayList<String> SEARCH_DISH_TYPE = arrayFromStrings(
    "Bar Cookie", "Bread ", "Cake", "Candy", "Casserole/Gratin", "Dip/Spread", "Cookie", "Edible Gift", "Egg Dish", "Frosting/Icing", "Frozen Dessert", "Pasta/Noodle Dish", "Pastry", "Pie/Tart", "Pizza", "Salad", "Salad Dressing", "Sandwich", "Sauce", "Soup/Stew", "Stuffing/Dressing", "Vegetable"
  );
  public static final ArrayList<String> SEARCH_SEASON = arrayFromStrings(
    "Spring", "Summer", "Fall", "Winter", "Christmas", "Cocktail Party", "Easter", "Father's Day", "Fourth of July", "Grilling", "Halloween", "Hanukkah", "Mother's Day", "New Year's Eve", "Passover", "Picnic", "Potluck", "Ramadan", "Rosh Hashanah/Yom Kippur", "St. Patrick's Day", "Super Bowl", "Thanksgiving", "Valentine's Day", "Wedding"
  );
  public static final ArrayList<String> SEARCH_ALCOHOL = arrayFromStrings(
    "Amaretto", "Bourbon", "Brandy", "Campari", "Chambord", "Champagne", "Cognac/Armagnac", "Gin", "Kahlúa", "Midori", "Pernod", "Port", "Red Wine", "Rosé", "Rum", "Rye", "Sake", "Scotch", "Sherry", "Sparkling Wine", "Tequila", "Triple Sec", "Vodka", "Whiskey", "White Wine"
  );
  public static final ArrayList<String> SEARCH_NONALCOHOL = arrayFromStrings(
    "Apple", "Banana", "Blueberry", "Cherry", "Chocolate", "Cinnamon", "Clove", "Coconut", "Coffee", "Cranberry", "Egg", "Fruit Juice", "Grape", "Grapefruit", "Honey", "Ice Cream", "Lemon", "Lime", "Lychee", "Mango", "Melon", "Milk/Cream", "Mint", "Olive", "Orange", "Peach", "Pear", "Pineapple", "Pomegranate", "Raspberry", "Strawberry", "Watermelon", "Yogurt"
  );
  /**
   * Several labels repeat ones in SEARCH_CUISINE; because FILTER_IDS is keyed by label alone, a
   * shared label such as "Thai" resolves to the same id ("25") in both lists.
   */
  public static final ArrayList<String> SEARCH_CUISINE_DRINK = arrayFromStrings(
    "American", "Asian", "Brazilian", "British", "Cajun/Creole", "Central/South American", "Cuban", "English/Scottish", "French", "Irish", "Italian", "Japanese", "Korean", "Latin American", "Mexican", "Middle Eastern", "Moroccan", "South Asian", "Indian", "Southern", "Southwestern", "Spanish/Portuguese", "Thai", "Turkish"                               
  );
  public static final ArrayList<String> SEARCH_DRINK_TYPE = arrayFromStrings(
    "Alcoholic", "Non-Alcoholic", "Cocktail", "Coffee Drink", "Egg Nog", "Frozen", "Hot Drink", "Ice Cream Drink", "Iced Tea", "Margarita", "Martini", "Punch", "Sangria", "Smoothie", "Spritzer" 
  );
  public static final ArrayList<String> SEARCH_SEASON_DRINK = arrayFromStrings(
    "Anniversary", "Birthday", "Christmas", "Cinco de Mayo", "Cocktail Party", "Easter", "Engagement Party", "Family Reunion", "Father's Day", "Fourth of July", "Graduation", "Grilling", "Halloween", "Hanukkah", "Kentucky Derby", "Mardi Gras", "Mother's Day", "New Year's Day", "New Year's Eve", "Oktoberfest", "Oscars", "Party", "Picnic", "Poker/Game Night", "Potluck", "Shower", "St. Patrick's Day", "Super Bowl", "Tailgating", "Thanksgiving", "Valentine's Day", "Wedding"
  );
  
  /**
   * System.gc is only a request. Running pending finalizers between two requests lets the second
   * one reclaim objects whose finalizers have just finished.
   */
  public static void gc(){
    System.gc();
    System.runFinalization();
    System.gc();
  }
  
  // Asset path of the "on" icon for a filter label: spaces, slashes, apostrophes, dots and dashes stripped, lower-cased
  public final static String imgOn(String source){
      // replaceAll takes a regex, but space, slash and apostrophe are not special characters, so
      // they are removed literally. Dots and dashes are turned into spaces by char replace and
      // then dropped with the final space removal. Trace for "St. Patrick's Day":
      // "St.Patrick'sDay", "st.patrick'sday", "st.patricksday", "st patricksday", "stpatricksday".
      // Lower-casing uses the default locale.
      String res = source.replaceAll(" ", "")
                         .toLowerCase()
                         .replaceAll("/", "")
                         .replaceAll("'", "")
                         .replace('.', ' ')
                         .replace('-', ' ')
                         .replace(" ", "");
      // Example: "Hors D'Oeuvre" ends up as "search/icon_horsdoeuvre_on.png".
      return "search/icon_" +res+ "_on.png";
  }
  // Asset path of the "off" icon for a filter label, built like imgOn
  public final static String imgOff(String source){
    // Same cleanup chain as imgOn, and the two paths differ only in the _on/_off suffix, so any
    // change to the name cleanup must be made in both methods to keep icon pairs matching.
    String res = source.replaceAll(" ", "")
                       .toLowerCase()
                       .replaceAll("/", "")
                       .replaceAll("'", "")
                       .replace('.', ' ')
                       .replace('-', ' ')
                       .replace(" ", "");
    return "search/icon_" +res+ "_off.png";
  }
  
  /**
   * Copies the varargs into a new list, preserving order; a call with no arguments returns an
   * empty list. Each call returns a separate list, so the SEARCH_ constants never share storage.
   * It reads no static fields, so it is safe to call while the class is still initializing.
   */
  private static ArrayList<String> arrayFromStrings(String... strings){
    ArrayList<String> res = new ArrayList<String>();
    for (String s : strings) res.add(s);
    return res;    
  }
  
  /**
   * Keyed by display label and valued by the id as a string, for example "Vegan" to "656". Built
   * once during class initialization by loadIds.
   */
  public final static HashMap<String, String> FILTER_IDS = loadIds();
  /**
   * The parameters come in (id, name) order but are stored as name to id, so swapping the
   * arguments at a call site would invert that entry. A repeated name overwrites the earlier
   * value, because HashMap.put replaces it.
   */
  private static void add (HashMap<String,String> res, String id, String name){
    res.put(name, id);
  }  
  /**
   * Food categories are filled first, then drink categories, all into the one map. A label in both
   * groups therefore keeps only its last id.
   */
  private static HashMap<String, String> loadIds(){
    HashMap<String, String> res = new HashMap<String, String>();
    add(res, "428","Bread"); //Main Ingredient
    add(res, "86","Chocolate"); 
    add(res, "84","Cheese"); 
    add(res, "662","Ice Cream"); 
    add(res, "169","Yogurt"); 
    add(res, "90","Egg"); 
    add(res, "466","Apple"); 
    add(res, "83","Berry"); 
    add(res, "713","Grape"); 
    add(res, "461","Melon"); 
    add(res, "473","Peach");
    add(res, "467","Pear"); 
    add(res, "476","Banana"); 
    add(res, "501","Bacon"); 
    add(res, "82","Beef"); 
    add(res, "502","Ham"); 
    add(res, "99","Lamb"); 
    add(res, "107","Pork"); 
    add(res, "506","Sausage");
    add(res, "102","Nut"); 
    add(res, "105","Pasta"); 
    add(res, "85","Chicken"); 
    add(res, "89","Duck"); 
    add(res, "114","Turkey");
    add(res, "521","Rice/Grain"); 
    add(res, "91","Seafood"); 
    add(res, "545","Tofu"); 
    add(res, "569","Avocado"); 
    add(res, "571","Broccoli"); 
    add(res, "572","Cauliflower"); 
    add(res, "577","Corn"); 
    add(res, "97","Leafy Green");
    add(res, "81","Bean"); 
    add(res, "100","Mushroom"); 
    add(res, "106","Pepper"); 
    add(res, "593","Carrot"); 
    add(res, "108","Potato"); 
    add(res, "597","Squash"); 
    add(res, "113","Tomato"); 
    add(res, "450","Grapefruit");
    add(res, "451","Lemon"); 
    add(res, "452","Lime"); 
    add(res, "453","Orange"); 
    add(res, "116","Appetizer"); //Meal/Course 
    add(res, "117","Breakfast"); 
    add(res, "118","Brunch"); 
    add(res, "207","Buffet"); 
    add(res, "119","Dessert"); 
    add(res, "205","Dinner"); 
    add(res, "120","First Course"); 
    add(res, "121","Hors D'Oeuvre"); 
    add(res, "206","Lunch");
    add(res, "122","Main Course"); 
    add(res, "123","Side"); 
    add(res, "124","Snack"); 
    add(res, "1","African");  //Cuisine 
    // Not one of the SEARCH_CUISINE labels, so it is reached only by looking up this exact name.
    add(res, "301","Ethiopian");
    add(res, "21","Moroccan"); 
    add(res, "3","Asian"); 
    add(res, "7","Chinese"); 
    add(res, "16","Japanese"); 
    add(res, "309","Korean"); 
    add(res, "13","Indian"); 
    add(res, "310","Southeast Asian"); 
    add(res, "25","Thai"); 
    add(res, "26","Vietnamese"); 
    add(res, "8","Eastern European"); 
    add(res, "9","English/Scottish"); 
    add(res, "10","French"); 
    add(res, "11","German"); 
    add(res, "14","Irish"); 
    add(res, "15","Italian"); 
    add(res, "22","Scandinavian"); 
    add(res, "24","Spanish/Portuguese"); 
    add(res, "17","Jewish");
    add(res, "325","Latin American"); 
    add(res, "6","Central/South American"); 
    add(res, "19","Mexican"); 
    add(res, "18","Mediterranean"); 
    add(res, "12","Greek"); 
    add(res, "20","Middle Eastern"); 
    add(res, "2","American"); 
    add(res, "4","Cajun/Creole"); 
    add(res, "167","Southern/Soul Food"); 
    add(res, "23","Southwestern"); 
    add(res, "652","Healthy"); //Diet/Health Considerations 
    add(res, "160","Low Fat"); 
    add(res, "173","Low Cal"); 
    add(res, "159","Low Carb"); 
    add(res, "161","Vegetarian"); 
    add(res, "656","Vegan"); 
    add(res, "174","High Fiber"); 
    add(res, "654","Kosher"); 
    add(res, "175","Low Sodium"); 
    add(res, "176","Low/No Sugar"); 
    add(res, "659","Raw");
    add(res, "177","Wheat/Gluten-Free"); 
    add(res, "354","Bar Cookie"); //Dish/Recipe type 
    // The key has a trailing space, which keeps it separate from "Bread" (428), the
    // main-ingredient entry.
    add(res, "27","Bread "); 
    add(res, "28","Cake"); 
    add(res, "29","Candy"); 
    add(res, "370","Casserole/Gratin"); 
    add(res, "30","Dip/Spread"); 
    add(res, "31","Cookie"); 
    add(res, "660","Edible Gift"); 
    add(res, "380","Egg Dish"); 
    add(res, "385","Frosting/Icing"); 
    add(res, "386","Frozen Dessert"); 
    add(res, "397","Pasta/Noodle Dish");
    add(res, "759","Pastry"); 
    add(res, "33","Pie/Tart"); 
    add(res, "403","Pizza"); 
    add(res, "34","Salad"); 
    add(res, "414","Salad Dressing"); 
    add(res, "36","Sandwich"); 
    add(res, "35","Sauce"); 
    add(res, "38","Soup/Stew"); 
    add(res, "427","Stuffing/Dressing"); 
    add(res, "39","Vegetable");
    add(res, "616","Spring"); //Season/Occasion 
    add(res, "617","Summer"); 
    add(res, "615","Fall"); 
    add(res, "618","Winter"); 
    add(res, "179","Halloween"); 
    add(res, "204","Ramadan"); 
    add(res, "203","Rosh Hashanah/Yom Kippur");
    add(res, "155","Thanksgiving"); 
    add(res, "145","Easter"); 
    add(res, "185","Mother's Day"); 
    add(res, "150","Passover"); 
    add(res, "178","St. Patrick's Day"); 
    add(res, "189","Father's Day"); 
    add(res, "147","Fourth of July"); 
    add(res, "143","Christmas"); 
    add(res, "148","Hanukkah"); 
    add(res, "201","New Year's Eve"); 
    add(res, "156","Valentine's Day"); 
    add(res, "144","Cocktail Party"); 
    add(res, "705","Potluck"); 
    add(res, "151","Picnic");
    add(res, "200","Grilling"); 
    add(res, "154","Super Bowl"); 
    add(res, "188","Wedding"); 
    //445,446,448,449 - only in drinks
    add(res, "551","Brandy"); //Ingredient
    add(res, "552","Cognac/Armagnac"); 
    add(res, "47","Gin"); 
    add(res, "554","Amaretto"); 
    add(res, "555","Campari"); 
    add(res, "556","Chambord"); 
    add(res, "560","Kahlúa"); 
    add(res, "562","Midori"); 
    add(res, "563","Pernod"); 
    add(res, "564","Triple Sec");
    add(res, "50","Rum"); 
    add(res, "54","Tequila"); 
    add(res, "55","Vodka"); 
    add(res, "565","Whiskey"); 
    add(res, "42","Bourbon"); 
    add(res, "566","Rye"); 
    add(res, "51","Scotch"); 
    add(res, "606","Port");
    add(res, "607","Sherry"); 
    add(res, "608","Red Wine"); 
    add(res, "609","Rosé"); 
    add(res, "610","Sake"); 
    add(res, "611","Sparkling Wine"); 
    add(res, "43","Champagne"); 
    add(res, "612","White Wine");
    add(res, "40","Beer");
    // Several names from here on (Chocolate, Ice Cream, Yogurt, Egg, the fruits) were already
    // added above. Each is given the same id it had before, so these puts leave the mapping
    // unchanged. Giving one a different id here would silently replace the food mapping.
    add(res, "86","Chocolate"); 
    add(res, "45","Coffee"); 
    add(res, "661","Honey"); 
    add(res, "662","Ice Cream"); 
    add(res, "49","Milk/Cream"); 
    add(res, "169","Yogurt"); 
    add(res, "90","Egg");
    add(res, "46","Fruit Juice"); 
    add(res, "466","Apple"); 
    add(res, "445","Blueberry"); 
    add(res, "446","Cranberry");
    add(res, "448","Raspberry"); 
    add(res, "449","Strawberry"); 
    add(res, "471","Cherry"); 
    add(res, "450","Grapefruit"); 
    add(res, "451","Lemon"); 
    add(res, "452","Lime"); 
    add(res, "453","Orange"); 
    add(res, "713","Grape"); 
    add(res, "668","Lychee"); 
    add(res, "461","Melon"); 
    add(res, "464","Watermelon");
    add(res, "473","Peach"); 
    add(res, "467","Pear"); 
    add(res, "672","Pomegranate"); 
    add(res, "476","Banana"); 
    add(res, "477","Coconut"); 
    add(res, "479","Mango"); 
    add(res, "481","Pineapple");
    add(res, "482","Mint"); 
    add(res, "103","Olive"); 
    add(res, "683","Cinnamon"); 
    add(res, "684","Clove");
    // Drink cuisines repeat many food cuisine names, and each repeated name keeps its earlier id
    // (e.g. "Japanese" stays "16"), so the overwrite changes nothing.
    add(res, "21","Moroccan"); //Cuisine 
    add(res, "3","Asian"); 
    add(res, "16","Japanese"); 
    add(res, "309","Korean"); 
    add(res, "312","South Asian");
    add(res, "13","Indian"); 
    add(res, "311","Indonesian"); 
    add(res, "25","Thai"); 
    add(res, "315","British");
    add(res, "9","English/Scottish");
    add(res, "10","French");
    add(res, "14","Irish");
    add(res, "15","Italian");
    add(res, "24","Spanish/Portuguese");
    add(res, "325","Latin American");
    // Separate from "Central/South American" ("6"): the keys differ, so the two labels coexist
    // with ids 5 and 6.
    add(res, "5","Central American/Caribbean");
    add(res, "326","Cuban");
    add(res, "6","Central/South American");
    add(res, "19","Mexican");
    add(res, "330","Brazilian");
    add(res, "331","Turkish");
    add(res, "20","Middle Eastern");
    add(res, "2","American");
    add(res, "4","Cajun/Creole");
    add(res, "338","Southern");
    add(res, "23","Southwestern");
    // Drink dish types; "Frozen" here is a different key from "Frozen Dessert", so it does not
    // collide with it.
    add(res, "68","Alcoholic"); //Dish/Recipe Type 
    add(res, "348","Cocktail"); 
    add(res, "350","Margarita"); 
    add(res, "351","Martini"); 
    add(res, "352","Sangria"); 
    add(res, "59","Coffee Drink"); 
    add(res, "60","Egg Nog"); 
    add(res, "66","Frozen"); 
    add(res, "61","Hot Drink"); 
    add(res, "62","Ice Cream Drink"); 
    add(res, "353","Iced Tea"); 
    add(res, "69","Non-Alcoholic"); 
    add(res, "63","Punch"); 
    add(res, "64","Smoothie");
    add(res, "65","Spritzer");
    // The repeated occasion names (Halloween, Easter, Christmas and others) carry the same ids as
    // in the food season group above, so the later puts do not alter them.
    add(res, "179","Halloween"); //Season/Occasion 
    add(res, "155","Thanksgiving"); 
    add(res, "184","Cinco de Mayo"); 
    add(res, "145","Easter"); 
    add(res, "185","Mother's Day"); 
    add(res, "178","St. Patrick's Day"); 
    add(res, "190","Bastille Day"); 
    add(res, "189","Father's Day");
    add(res, "147","Fourth of July"); 
    add(res, "143","Christmas"); 
    add(res, "702","Christmas Eve"); 
    add(res, "148","Hanukkah");
    add(res, "199","New Year's Day"); 
    add(res, "201","New Year's Eve"); 
    add(res, "156","Valentine's Day"); 
    add(res, "627","Anniversary"); 
    add(res, "628","Birthday"); 
    add(res, "144","Cocktail Party"); 
    add(res, "703","Engagement Party");
    add(res, "629","Family Reunion"); 
    add(res, "704","Party"); 
    add(res, "630","Poker/Game Night"); 
    add(res, "705","Potluck"); 
    add(res, "631","Shower"); 
    add(res, "188","Wedding"); 
    add(res, "191","Back to School"); 
    add(res, "621","Oktoberfest"); 
    add(res, "622","Tailgating"); 
    add(res, "187","Graduation"); 
    add(res, "186","Kentucky Derby"); 
    add(res, "151","Picnic");
    add(res, "200","Grilling"); 
    add(res, "183","Mardi Gras"); 
    add(res, "181","Oscars"); 
    add(res, "154","Super Bowl");

    
    // Returns the filled map; it is a plain mutable HashMap, and FILTER_IDS holds this single
    // instance.
    return res;
  }
  
  /**
   * Filled once at class initialization; ingredientList is public and builds a new list each time
   * it is called, so callers of the method do not get this shared instance.
   */
  public final static ArrayList<String> INGREDIENTS = ingredientList();
  /**
   * Returns the 21 section names in the fixed order written below, each upper-cased at run time
   * with the default locale; for example, "Fresh Produce" becomes "FRESH PRODUCE".
   */
  public final static ArrayList<String> ingredientList(){
    ArrayList<String> res = new ArrayList<String>();
    // Upper-casing happens on each call rather than in the literal, so the stored strings always
    // match the case rules of the current default locale.
    res.add("Fresh Produce".toUpperCase());
    res.add("Meat/Poultry".toUpperCase());
    res.add("Seafood".toUpperCase());
    res.add("Baking/Nuts/Spices".toUpperCase());
    res.add("Bread/Baked Goods".toUpperCase());
    res.add("Dried Pantry Items".toUpperCase());
    res.add("Cereals/Granola".toUpperCase());
    res.add("Coffee/Tea".toUpperCase());
    res.add("Crackers and Snacks".toUpperCase());
    res.add("Canned/Tinned Items".toUpperCase());
    res.add("Condiments and Sauces".toUpperCase());
    res.add("Oils and Vinegars".toUpperCase());
    res.add("Drinks".toUpperCase());
    res.add("Dairy".toUpperCase());
    res.add("Refrigeration Case".toUpperCase());
    res.add("Frozen".toUpperCase());
    res.add("Beer".toUpperCase());
    res.add("Hard Liquor".toUpperCase());
    res.add("Specialty".toUpperCase());
    res.add("Wine".toUpperCase());
    res.add("Other".toUpperCase());
    return res;
  }
}
