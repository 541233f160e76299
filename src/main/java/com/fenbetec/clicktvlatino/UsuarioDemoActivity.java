/*
 * Shows a form with three text fields and one button. The button closes the screen only when its
 * label reads 'Voltar', and its background switches between a light and a grey shade as focus
 * changes.
 */
package com.fenbetec.clicktvlatino;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class UsuarioDemoActivity extends Activity {
    Button btnCadastrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usuariodemo);

        EditText textoDoClienteT = (EditText) findViewById(R.id.editText3);
        EditText textoDoCelularT = (EditText) findViewById(R.id.editText4);
        EditText textoDoEmailT = (EditText) findViewById(R.id.editText5);
        btnCadastrar = (Button) findViewById(R.id.button3);

        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The label decides the action, so any other label makes the click do nothing.
                if(btnCadastrar.getText().toString().equals("Voltar"))
                    UsuarioDemoActivity.this.finish();
            }
        });
        btnCadastrar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    // The light shade marks the focused button and grey marks it unfocused, so
                    // focus-based navigation shows where it is.
                    btnCadastrar.setBackgroundColor(Color.parseColor("#FFFAFA"));
                }else {

                    btnCadastrar.setBackgroundColor(Color.parseColor("#BEBEBE"));
                }
            }
        });

    }
}
