/*
 * Downloads a channel playlist for the stored activation code, splits it into channel names and
 * URLs, and shows the names in a grid. onCreate calls GetCanal, which starts the GetLista thread
 * and joins it, so the screen is built only after the download ends or fails. The downloaded text
 * passes through the static ListaCanais.Lista, and GetCanal parses it into the parallel arrays
 * Canais and UrlCanais. A selection listener highlights the current grid cell and uses
 * lastSelectedView to restore the one before it.
 */
package com.fenbetec.clicktvlatino;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GradeCanaisActivity extends Activity {
	
	GridView gradecanais;
	int lastChanelPosition = 0;
	
 	/**
 	 * Starts empty so that if parsing in GetCanal throws before reassigning it, the grid is built
 	 * with zero items.
 	 */
 	String [] Canais = {};
  	/**
  	 * Holds at each index the URL belonging to the name at the same index in Canais.
  	 */
  	String [] UrlCanais;

  	/**
  	 * The cell highlighted last, kept so the next selection can turn it back to gray.
  	 */
  	View lastSelectedView = null;
  	
  	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gradecanais_main);

		// Must run before the adapter is built because it fills Canais; it blocks until the
		// download thread finishes.
		GetCanal();

	    final GridView gv = (GridView)findViewById(R.id.gridview);

		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList the adapter can
		// change.
		final List<String> canaisList =  new ArrayList<String>(Arrays.asList(Canais));

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_list_item_1, canaisList) {
		 
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            // simple_list_item_1 has a TextView as its root, so the cast holds. Every cell is
	            // restyled here, and the gray background is set each time, so a recycled cell that
	            // was highlighted comes back gray.
	            View view =super.getView(position, convertView, parent);
	 
	            TextView tv=(TextView) view;
	            AbsListView.LayoutParams lp=new AbsListView.LayoutParams(
	            		AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
	            tv.setLayoutParams(lp);
	            tv.setGravity(Gravity.CENTER);
	            tv.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
	            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
	            
	            tv.setText(getItem(position));          
	            tv.setBackgroundColor(Color.parseColor("#BEBEBE"));
	            
	            return tv;
	        }
	    };
 	    
 	    gv.setAdapter(arrayAdapter);
 	   
 	    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
	 			}
		});

	    // The newly selected cell turns near-white (#FFFAFA) and the previous one goes back to the
	    // normal gray (#BEBEBE).
	    gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// On the first selection there is no earlier cell to restore.
				if (lastSelectedView != null) {			            	
                   view.setBackgroundColor(Color.parseColor("#FFFAFA"));
                   lastSelectedView.setBackgroundColor(Color.parseColor("#BEBEBE"));
               }
			    else {
					view.setBackgroundColor(Color.parseColor("#FFFAFA"));
			    }		
				
				lastSelectedView = view;		
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
					
	public void GetCanal() {
	
			// starts the download in the background and waits for it to finish
			try {
				// join makes the download synchronous; if interrupted, the trace is printed and
				// parsing goes on with whatever Lista holds.
				GetLista().join();
			} catch (InterruptedException e) {
					e.printStackTrace();
			}
			
			String[] aux;
			aux = ListaCanais.Lista.split("#");
		 	
		 	try {
					int pos , cont;
					cont = 0;
					
					// With fewer than two pieces the size is negative and the catch below leaves
					// Canais empty.
					Canais = new String [aux.length-2]; 
					UrlCanais = new String [aux.length-2]; 			
					
		 			for(int i = 2; i < aux.length ; i++){												//SEPARA NOME DO CANAL E URL DE CADA ENTRADA
		 				String [] aux2;
		 				aux2 = aux[i].split("http");
		 				// With no comma indexOf returns -1, so substring(0) keeps the whole text
		 				// before "http" as the name.
		 				pos = aux2[0].indexOf(',');
		 									
		 				Canais[cont] = aux2[0].substring(pos+1);								//PEGA A STRING APOS A VIRGULA E GUARDA NO ARRAY
		 				// Only the text between the first and second "http" is kept, so a URL
		 				// containing "http" again is cut there.
		 				UrlCanais[cont] = "http" + aux2[1];										//SALVA O VALOR APOS O HTTP
		 				cont++;
		 			}		 						
		 			
		 		} catch (Exception e) {
		 				e.getMessage();
		 		}	
		 	}
		 
		 /**
		  * Starts the download thread and returns it so GetCanal can join it. The code is the part
		  * of the stored record before the first '|' and is sent as both username and password.
		  */
		 private Thread GetLista(){
			 
			 Thread thread = new Thread(new Runnable() {
				 
				 @Override
			   	 public void run() {
			   		 try {
				   		 String codigoAtivacao = LerCodigoAtivacao().split("\\|")[0];	
				   		 // Cleared before reading, so on a failed request Lista stays empty
				   		 // instead of keeping an older list.
				   		 ListaCanais.Lista = "";
				   		 
				   		  InputStream in = null;
				   		  
				        	try {
				        		URL url = new URL("http://203.0.113.10:8686/get.php?username="+ codigoAtivacao + "&password=" + codigoAtivacao +"&type=m3u&output=mpegts");
								HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
								
								in = new BufferedInputStream(urlConnection.getInputStream());
								
					            BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
					            String s = "";
					            
					            while ((s = buffer.readLine()) != null){
					            	// readLine drops line breaks, so the lines are joined directly
					            	// and only the '#' characters are left to split on.
					            	ListaCanais.Lista += s;
					            }
					            
					            urlConnection.disconnect();
						   		  			   		 		   		 
				        	} catch (Exception e) {
				        			e.getMessage().toString();
				        	}	
			   		 } catch (Exception e) {
			   			e.getMessage().toString();
			   		 }
		    	}
			 });
			 thread.start();
			 return thread;
		 }
		
		/**
		 * A one-element array lets the anonymous thread write a result the enclosing method can
		 * read. The caller waits 1000 ms and returns whatever text arrived by then, possibly "".
		 */
		private String GetLink() {
			
			String codigoAtivacao = LerCodigoAtivacao();
			final String [] link  = {""};
						
	   		 
				 new Thread(new Runnable() {
					 
					 @Override
				   	 public void run() {
				   		 InputStream in = null;
				   		  
				        	try {
	
				        		URL url = new URL("http://203.0.113.10:8686/includes/ativacao_de_codigo/buscalink.php?codigoAtivacao=" + codigoAtivacao + "&buscalink=buscalink");
								HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
								
								in = new BufferedInputStream(urlConnection.getInputStream());
								
					            BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
					            String s = "";
					            
					            while ((s = buffer.readLine()) != null){
					            	link[0] += s;
					            }
					            
					            urlConnection.disconnect();
					            
					   		 } catch (Exception e) {
					   			 try {
									e.getMessage().toString();
								} catch (Exception e1) {
									e1.getMessage().toString();
								}
					   		 }
			   	 }
				 }).start();
				 
				 try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				 				 				 				 
			return link[0];			 
		}
		
		/**
		 * Returns the first line of the private file config_clicktvlatino, or "" when the file is
		 * missing (openFileInput throws FileNotFoundException, an IOException) or empty.
		 */
		public String LerCodigoAtivacao(){
	    	
	 		String ret = new String();
	 		
	 			try{	 				
	         		FileInputStream inputStream = openFileInput("config_clicktvlatino");

	         		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	         		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	         		ret = bufferedReader.readLine();
	         		inputStream.close();
	 			}
	         	catch(IOException e){
	         		e.printStackTrace();
	         	}
	     		
	 			if(ret==null){ret="";}
	         
	         return ret;
	    }
		
		/**
		 * Static holder: the download thread writes Lista and GetCanal reads it after join, which
		 * guarantees the written value is visible.
		 */
		public static class ListaCanais{	
 			static String Lista = "";
 		}			 
}
