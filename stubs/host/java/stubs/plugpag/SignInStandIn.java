package stubs.plugpag;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import br.com.obnelia.pagseguro.plugpag.PlugPagBase;

/**
 * Stands in for the account sign-in screen that requestAuthentication opens (the intent with
 * action PlugPagBase.ACTION_AUTHENTICATION): a screen built in code with e-mail and password.
 * "Entrar" with an e-mail and a password of 6 or more characters links the account to the calling
 * app package and answers PLUGPAG_RESULT 0; anything else shows why and waits. "Cancelar" (or
 * back) answers PLUGPAG_RESULT -1. The answer is the broadcast PlugPagBase.ACTION_AUTHENTICATION_RESULT
 * to the calling package. The sign-in service keeps which packages are linked
 * ({@link #conectado}).
 */
public class SignInStandIn extends Activity {

    private static final Set<String> conectados = ConcurrentHashMap.newKeySet();

    private String pacote;
    private TextView aviso;

    /** Whether an account was linked to this app package. */
    public static boolean conectado(String pacote) {
        return pacote != null && conectados.contains(pacote);
    }

    /** Forgets every linked account (a new device). */
    public static void reset() {
        conectados.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pacote = getIntent().getStringExtra(PlugPagBase.EXTRA_PACKAGE);
        setTitle("Entrar na conta PagBank");
        LinearLayout tela = new LinearLayout(this);
        tela.setOrientation(LinearLayout.VERTICAL);
        EditText email = new EditText(this);
        email.setHint("E-mail");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText senha = new EditText(this);
        senha.setHint("Senha");
        senha.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        aviso = new TextView(this);
        Button entrar = new Button(this);
        entrar.setText("Entrar");
        entrar.setOnClickListener(v -> entrar(email.getText().toString(), senha.getText().toString()));
        Button cancelar = new Button(this);
        cancelar.setText("Cancelar");
        cancelar.setOnClickListener(v -> responder(-1));
        tela.addView(email);
        tela.addView(senha);
        tela.addView(aviso);
        tela.addView(entrar);
        tela.addView(cancelar);
        setContentView(tela);
    }

    private void entrar(String email, String senha) {
        // Any well-formed address with a password of six or more characters signs in, and no
        // account is checked, unlike a real sign-in.
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            aviso.setText("E-mail inválido");
        } else if (senha.length() < 6) {
            aviso.setText("Senha inválida");
        } else {
            // The link lives in a static set for the whole process until reset() clears it.
            conectados.add(pacote);
            responder(0);
        }
    }

    @Override
    public void onBackPressed() {
        responder(-1);
    }

    private void responder(int resultado) {
        sendBroadcast(new Intent(PlugPagBase.ACTION_AUTHENTICATION_RESULT)
                .setPackage(pacote)
                .putExtra("PLUGPAG_RESULT", resultado));
        finish();
    }
}
