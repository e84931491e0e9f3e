/*
 * Shows a full-screen splash, loads the home categories on a background thread, then starts Home
 * with them in the "cats" extra and closes itself. loadCategories turns home-button elements from
 * a remote XML feed into Category objects in the static categories list. It skips any element
 * whose starts/ends window excludes the current time. If anything in the remote read fails, it
 * falls back to the bundled categories.xml. Because the list is static, once it is filled later
 * launches in the same process skip loading.
 */
package com.calteren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.calteren.entities.Category;
import com.calteren.utils.HttpConnectionUtils;
import com.calteren.utils.Xml;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Splash extends Activity
{
   /**
    * Static, so it outlives this activity and is shared by every later Splash instance in the
    * process.
    */
   public static ArrayList<Category>categories = new ArrayList<Category>();
   /**
    * Parses the starts and ends attributes; parse with a ParsePosition returns null instead of
    * throwing on input it cannot read.
    */
   SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                              WindowManager.LayoutParams.FLAG_FULLSCREEN); 
      setContentView(R.layout.splash);
      
      Thread startHome = new Thread()
      {
         public void run()
         {
            // Waits about 100 ms before loading, and an interruption is ignored.
            try {sleep(100);} catch (Exception e){}
            loadCategories();
            Intent i = new Intent(Splash.this, Home.class);
            i.putExtra("cats", categories);
            i.putExtra("splash", true);
            startActivity(i);
            // Finishing here removes the splash from the back stack behind Home.
            finish();
         }
      };
      
      startHome.start();
   }

   private void loadCategories()
   {
      // Loading is skipped when an earlier run already filled the static list.
      if(categories.size() > 0)return;
      
      try
      {
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
         // Refuse DOCTYPE declarations in the remote feed where the parser supports it
         try
         {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
         }catch(ParserConfigurationException pce){}
         DocumentBuilder builder = dbf.newDocumentBuilder();
         Document doc = builder.parse(HttpConnectionUtils.readFromUrlIS("http://feeds.example/feeds/iphone/home/buttons.xml"));
         
         NodeList homeButtons = doc.getElementsByTagName("home-button");
         
         int len = homeButtons.getLength();
         for(int i=0;i<len;i++)
         {
            Category cat = new Category();
            Node homeButton = homeButtons.item(i);
            
            cat.setDescription(Xml.getAttribute(homeButton, "description"));
            cat.setIcon(Xml.getAttribute(homeButton, "icon"));
           
            try
            {
               // A missing or unreadable start date leaves starts null, and before(null) then
               // throws, so the catch keeps the item. Only a valid start date after the current
               // time skips it.
               Date starts = dateParser.parse(Xml.getAttribute(homeButton, "starts"), new ParsePosition(0));
               Date today = new Date();
               
               if(today.before(starts)) continue;
            }catch(Exception e){}
            
            try
            {
               Date ends = dateParser.parse(Xml.getAttribute(homeButton, "ends"), new ParsePosition(0));
               Date today = new Date();
               
               // Likewise, only a valid end date before now skips the item. The continue comes
               // before getBitmapIcon, so skipped items never fetch an icon.
               if(today.after(ends)) continue;
            }catch(Exception e){}
          
            cat.getBitmapIcon(this);
            
            cat.setEnds(Xml.getAttribute(homeButton, "ends"));
            cat.setSearchType(Xml.getAttribute(homeButton, "searchType"));
            // An empty searchType defaults to "simple".
            if(cat.getSearchType().length()<1)
               cat.setSearchType("simple");
            
            // Child elements sit at odd indices, between whitespace text nodes
            NodeList attr = homeButton.getChildNodes();
            
            int chLen = attr.getLength();
            
            Node att1 = attr.item(1);
            
            cat.setId1(Xml.getAttribute(att1, "id"));
            cat.setName1(Xml.getAttribute(att1, "name"));
            
            // Five child nodes means text, element, text, element, text, so a second element at
            // index 3 supplies id2 and name2. With three nodes only the first pair is set.
            if(chLen == 5)
            {
               Node att2 = attr.item(3);
               
               cat.setId2(Xml.getAttribute(att2, "id"));
               cat.setName2(Xml.getAttribute(att2, "name"));
            }
            
            categories.add(cat);
         }
      }catch(Exception ex)
      {
         // Any failure reading the remote feed falls back to the bundled categories.xml, parsed
         // with the same rules, in place of the categories added before the failure.
         ex.printStackTrace();
         categories.clear();
         
         try
         {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = dbf.newDocumentBuilder();
            // The bundled asset gets the same parsing, date filtering and child handling as the
            // remote feed.
            Document doc = builder.parse(getAssets().open("categories.xml"));
            
            NodeList homeButtons = doc.getElementsByTagName("home-button");
            
            int len = homeButtons.getLength();
            for(int i=0;i<len;i++)
            {
               Category cat = new Category();
               Node homeButton = homeButtons.item(i);
               
               cat.setDescription(Xml.getAttribute(homeButton, "description"));
               cat.setIcon(Xml.getAttribute(homeButton, "icon"));
              
               try
               {
                  Date starts = dateParser.parse(Xml.getAttribute(homeButton, "starts"), new ParsePosition(0));
                  Date today = new Date();
                  
                  if(today.before(starts)) continue;
               }catch(Exception e1){}
               
               try
               {
                  Date ends = dateParser.parse(Xml.getAttribute(homeButton, "ends"), new ParsePosition(0));
                  Date today = new Date();
                  
                  if(today.after(ends)) continue;
               }catch(Exception e1){}
             
               cat.getBitmapIcon(this);
               
               cat.setEnds(Xml.getAttribute(homeButton, "ends"));
               cat.setSearchType(Xml.getAttribute(homeButton, "searchType"));
               if(cat.getSearchType().length()<1)
                  cat.setSearchType("simple");
               
               NodeList attr = homeButton.getChildNodes();
               
               int chLen = attr.getLength();
               
               Node att1 = attr.item(1);
               
               cat.setId1(Xml.getAttribute(att1, "id"));
               cat.setName1(Xml.getAttribute(att1, "name"));
               
               if(chLen == 5)
               {
                  Node att2 = attr.item(3);
                  
                  cat.setId2(Xml.getAttribute(att2, "id"));
                  cat.setName2(Xml.getAttribute(att2, "name"));
               }
               
               categories.add(cat);
            }
         }catch(Exception e1)
         {
            // If the bundled file also fails, categories stays empty and Home still starts with an
            // empty list. The size guard then lets the next launch try loading again.
            e1.printStackTrace();
         }
      }
      
   }
}
