/*
 * Shows two payment-choice buttons and opens the screen for the one the user clicks: the prepaid
 * button opens TelaInicialActivity and the credit-card button opens CartaoCreditoActivity. Focus
 * listeners keep the look in step, so the button whose listener ran last is orange and marked
 * selected, and the other is gray.
 */
package com.fenbetec.clicktvlatino;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class FormaPagamentoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	setContentView(R.layout.opcaoprepago);
		
		final Button btnCartaoPrePago = (Button) findViewById(R.id.btnCartaoPrePago);
		final Button btnCartaoCredito = (Button) findViewById(R.id.btnCartaoCredito);
		
		// Starting state: both buttons unselected, prepaid drawn orange as the default highlight,
		// credit drawn gray.
		btnCartaoPrePago.setSelected(false);
		btnCartaoPrePago.setFocusable(true);
		btnCartaoPrePago.setBackgroundColor(Color.rgb(255, 165, 0));
		btnCartaoCredito.setSelected(false);
		btnCartaoCredito.setFocusable(true);
		btnCartaoCredito.setBackgroundColor(Color.GRAY);
		
		// hasFocus is not checked, so this runs both when the button gains focus and when it loses
		// it.
		btnCartaoPrePago.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				btnCartaoPrePago.setSelected(true);
				btnCartaoPrePago.setBackgroundColor(Color.rgb(255, 165, 0));
				btnCartaoCredito.setSelected(false);
				btnCartaoCredito.setBackgroundColor(Color.GRAY);
			}
		});
		
		btnCartaoCredito.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				btnCartaoPrePago.setSelected(false);
				btnCartaoPrePago.setBackgroundColor(Color.GRAY);
				btnCartaoCredito.setSelected(true);
				btnCartaoCredito.setBackgroundColor(Color.rgb(255, 165, 0));
			}
		});
		
		btnCartaoPrePago.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(FormaPagamentoActivity.this, TelaInicialActivity.class);
	 			startActivity(myIntent);
			}
		});	
		
		// Any exception thrown while starting CartaoCreditoActivity is caught and dropped, so the
		// click then does nothing visible.
		btnCartaoCredito.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent myIntent = new Intent(FormaPagamentoActivity.this, CartaoCreditoActivity.class); 
					startActivity(myIntent);
				} catch (Exception e) {
				}			
			}
		});	
	}
	
}
