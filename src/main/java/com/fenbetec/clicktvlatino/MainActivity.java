/*
 * Start screen that lets the user choose between the "pos" and "pre" options by focus, touch or
 * the D-pad centre key. On creation it reads the stored record "code|type" and routes: pre opens
 * TelaInicialActivity, cre opens CartaoCreditoActivity, and pos starts a background check with the
 * server. If the check answers "1", TelaInicialPosActivity opens; if it answers "2", the stored
 * record is emptied. The static ItemSelecionado.Item carries the chosen option from the focus
 * listeners to onKeyDown.
 */
package com.fenbetec.clicktvlatino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends Activity {

	TextToSpeech tts;
	Button button;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// The record has the form code|type and is split in Principal; an empty string means none
		// is stored.
		final String codigoAtivacao = LerCodigoAtivacao().trim();			
		
		// Applied only to the two focusable views, textViewPos and textViewPre.
		final Typeface fontAwesomeFont = Typeface.createFromAsset(this.getAssets(), "fontawesome-webfont.ttf");
		
		TextView textViewPos = (TextView) findViewById(R.id.textView3);
		TextView textViewPre = (TextView) findViewById(R.id.textView4);
		TextView textViewPos2 = (TextView) findViewById(R.id.textView5);
		TextView textViewPre2 = (TextView) findViewById(R.id.textView6);
			
		textViewPos.setTypeface(fontAwesomeFont);
		textViewPre.setTypeface(fontAwesomeFont);
		
		// A color state list lets the text color follow each view's selected state, so the
		// setSelected calls below change how they look.
		textViewPos.setTextColor(getResources().getColorStateList(R.color.text_color));
		textViewPos2.setTextColor(getResources().getColorStateList(R.color.text_color));
		textViewPre.setTextColor(getResources().getColorStateList(R.color.text_color));
		textViewPre2.setTextColor(getResources().getColorStateList(R.color.text_color));
		
		// The pos pair starts selected, matching the default "pos" in ItemSelecionado.Item.
		textViewPos.setSelected(true);
		textViewPos2.setSelected(true);
		textViewPre.setSelected(false);
		textViewPre2.setSelected(false);
		
		textViewPos.setFocusable(true);
		textViewPre.setFocusable(true);
		
		// hasFocus is not checked; the chosen option is saved in ItemSelecionado.Item for
		// onKeyDown.
		textViewPos.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				textViewPos.setSelected(true);
				textViewPos2.setSelected(true);
				textViewPre.setSelected(false);
				textViewPre2.setSelected(false);
				ItemSelecionado.Item = "pos";
			}
		});
		
		textViewPre.setOnFocusChangeListener(new View.OnFocusChangeListener() {			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				textViewPre.setSelected(true);
				textViewPre2.setSelected(true);
				textViewPos.setSelected(false);
				textViewPos2.setSelected(false);
				ItemSelecionado.Item = "pre";
			}
		});
		
		// Runs for each motion event of a touch, not only on release, and each run starts
		// TelaInicialPosActivity; returning false leaves the event unconsumed.
		textViewPos.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				textViewPos.setSelected(true);
				textViewPos2.setSelected(true);
				textViewPre.setSelected(false);
				textViewPre2.setSelected(false);
				
				Intent myIntent = new Intent(MainActivity.this, TelaInicialPosActivity.class);
		 		startActivity(myIntent);
		 		
				return false;
			}
		});
		
		textViewPre.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				textViewPre.setSelected(true);
				textViewPre2.setSelected(true);
				textViewPos.setSelected(false);
				textViewPos2.setSelected(false);
				
				Intent myIntent = new Intent(MainActivity.this, TelaInicialActivity.class);
		 		startActivity(myIntent); 
				return false;
			}
		});
		
		// Runs after the listeners are set, so the choice screen still works when no record is
		// stored.
		Principal(codigoAtivacao);
	}

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		   
		 // Only the centre key acts: it opens the screen for the saved choice and finishes this
		 // one. Every key is still passed to super.
		 if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER){
			 if(ItemSelecionado.Item.equals("pos")){
				Intent myIntent = new Intent(this, TelaInicialPosActivity.class);
				startActivity(myIntent); finish();
			 }
			 else if(ItemSelecionado.Item.equals("pre")){
				Intent myIntent = new Intent(this, TelaInicialActivity.class);
				startActivity(myIntent); finish();
			 }
		 } 
	    return super.onKeyDown(keyCode, event);
	    }
	
	/**
	 * Returns the first line of config_clicktvlatino, or "" when the file is missing or empty.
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
	 * The request runs on a new thread. The reply is split on '|' and only its first field is
	 * checked. Any other value leaves this screen as it is, and an exception only prints its
	 * trace.
	 */
	public void VerificaValidadePos(final String codigoAtivacao){
		
		Thread thread = new Thread(new Runnable() {

		    @Override
		    public void run() {
		        try {
		        	
		        	URL url = new URL("http://203.0.113.20/painel/php/verificacodigoativacao_teste2.php?verificacodigoativacao=verificacodigoativacao&codigoativacao=" + codigoAtivacao);
		        	
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		             
					BufferedReader buffer = new BufferedReader(new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream())));
        			String s = "";
                    String resposta = "";                    
                    
                    while ((s = buffer.readLine()) != null){                    	
                    	resposta += s;                    	                    	
                    } 
                    
                    urlConnection.disconnect();
                    
                    String [] aux = resposta.split("\\|");
                    
                    if(aux[0].equals("1")){ //DADOS VALIDOS  
           
                        Intent myIntent = new Intent(MainActivity.this, TelaInicialPosActivity.class);
				 		startActivity(myIntent); finish();

                    }
                    else if(aux[0].equals("2")){ //DADOS INVALIDOS
                    	// Emptying the record makes the next start show the choice screen instead
                    	// of checking again.
                    	SalvaCodigoAtivacao();
                    }
                    
                    
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
		    }
		});

		thread.start();
	}

	public void Principal(String codigoAtivacao){
 		// With no record, nothing is routed and the user picks on this screen.
 		if(!codigoAtivacao.equals("")){
 			
 			String [] aux;			 			
 			// The record must contain '|' followed by a type, or aux[1] throws out of onCreate.
 			aux = codigoAtivacao.split("\\|");
 			
 			// A type other than pos, pre or cre does nothing.
 			if(aux[1].equals("pos")){
				VerificaValidadePos(aux[0]);				
 			}
 			else if(aux[1].equals("pre")){
 				Intent myIntent = new Intent(this, TelaInicialActivity.class);
				startActivity(myIntent);
	 		}
 			else if(aux[1].equals("cre")){ 				
 				Intent myIntent = new Intent(this, CartaoCreditoActivity.class);
				startActivity(myIntent);
 			}
 		}
 	}
	
	/**
	 * MODE_PRIVATE replaces the file contents, so writing zero bytes leaves it empty;
	 * LerCodigoAtivacao then reads null and returns "".
	 */
	public void SalvaCodigoAtivacao(){
		
	    String filename = "config_clicktvlatino";
	    String string = "";		    
	    FileOutputStream outputStream;		 
	  
	    try {		 		 
	    	outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
	        outputStream.write(string.getBytes());      
	        outputStream.close();
	    }
	    catch (Exception e) {
	         e.printStackTrace();
	    } 
	}
	
	/**
	 * Static, so the choice survives recreation of the activity while the process lives; it starts
	 * as "pos" to match the first highlighted option.
	 */
	public static class ItemSelecionado{
		public static String Item = "pos";
	}
}
