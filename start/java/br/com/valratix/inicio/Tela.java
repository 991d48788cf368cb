/*
 * Drives an Android app inside Robolectric as a person at the device would. Each user action
 * (tocar, digitar, escolherItem, aproximar) ends with passo(), so the main looper, started
 * activities, permission requests and finishing activities are settled before the caller looks
 * again. State lives in the activity stack, whose top is the screen in use, plus fora (an outside
 * app covering that screen) and pedido (a permission question waiting for permitir). texto() turns
 * the visible view tree and the showing dialog into lines, and the actions find their target in
 * that same visible tree by label, so what a test reads is what it can act on. ate() and rodar()
 * repeat passo with 20 ms sleeps, so the app's own threads progress in real time between turns.
 */
package br.com.valratix.inicio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's side of the screen under Robolectric (PAUSED looper): runs the main looper in real
 * time while the app's threads work, keeps the activities the app opens on a stack, plays the
 * parts of Android that have no screen here (another app in front, the permission question),
 * renders the screen as text and acts on it as a user would. The start and the tests drive the
 * app through it.
 */
public final class Tela {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The top is the activity on screen: abrir pushes, passo pops a finishing one and fechar
     * destroys them all. atividade() and most actions read the top, so they need at least one
     * activity pushed, which the constructor does first.
     */
    private final Deque<ActivityController<? extends Activity>> pilha = new ArrayDeque<>();
    /** Another app in front (settings, share sheet): what Android opened, until voltar(). */
    private String fora;
    /**
     * pedido is the request still waiting for an answer. visto is the last request already taken,
     * so the same object, which getLastRequestedPermission keeps returning after the answer, does
     * not pause the screen again on every turn.
     */
    private ShadowActivity.PermissionsRequest pedido, visto;
    /**
     * Time of the last passo. The looper is advanced by the gap since then, so posts fire at their
     * real delays.
     */
    private long relogio = System.nanoTime();

    /** Opens the app as the home screen does: its launcher activity, found from the manifest. */
    public Tela() {
        Intent i = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (i == null) throw new IllegalStateException("O manifesto não tem atividade de início.");
        abrir(i);
    }

    /** Closes the app: every activity it opened is destroyed (and its threads stopped). */
    public void fechar() {
        while (!pilha.isEmpty()) pilha.pop().destroy();
    }

    public Activity atividade() {
        // ArrayDeque.peek() gives null on an empty stack, so after fechar() this throws
        // NullPointerException.
        return pilha.peek().get();
    }

    /** One turn: the looper catches up with real time, then Android does what the app asked. */
    public void passo() {
        long agora = System.nanoTime();
        // On the paused main looper, idleFor advances Robolectric's clock by the real time elapsed
        // and runs every task due in it. For example, if the last turn plus its 20 ms sleep took
        // 35 ms, a post delayed by 30 ms runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(agora - relogio));
        relogio = agora;
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) abrir(i);
        ShadowActivity.PermissionsRequest p = shadowOf(atividade()).getLastRequestedPermission();
        // A new request pauses the activity, as the system's question covering it would. The
        // identity check against visto keeps an answered request from pausing it again.
        if (p != null && p != visto) {
            visto = pedido = p;
            pilha.peek().pause();
        }
        // A finished activity is removed only when another lies below it, so the last one stays
        // and atividade() still has a screen. The one below is restarted and resumed, as when
        // returning to it.
        if (atividade().isFinishing() && pilha.size() > 1) {
            pilha.pop().pause().stop().destroy();
            pilha.peek().restart().resume();
        }
    }

    /** Runs for ms milliseconds of real time. */
    public void rodar(long ms) {
        // do-while: even with ms 0 there is one passo.
        long fim = System.currentTimeMillis() + ms;
        do {
            passo();
            dormir(20);
        } while (System.currentTimeMillis() < fim);
    }

    /** Runs until the screen holds all these texts; fails with the screen after the deadline. */
    public String ate(long prazoMs, String... textos) {
        return ate(prazoMs, t -> {
            // Each text may appear anywhere as a substring. With no texts the screen is ready
            // after the first passo.
            for (String s : textos) if (!t.contains(s)) return false;
            return true;
        });
    }

    public String ate(long prazoMs, Predicate<String> pronta) {
        long fim = System.currentTimeMillis() + prazoMs;
        while (true) {
            passo();
            String t = texto();
            if (pronta.test(t)) return t;
            // The deadline is checked after the test, so the screen is sampled at least once even
            // with prazoMs 0. The error carries the last screen seen.
            if (System.currentTimeMillis() > fim) throw new AssertionError("Tela não chegou lá:\n" + t);
            dormir(20);
        }
    }

    // ---- Android's part

    /** An activity of this app (or of a stand-in beside it) opens on top; anything else is another app. */
    private void abrir(Intent i) {
        // Android's permission question: asked on the app's screen (see permitir)
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) return;
        // The current top is paused and stopped even when the intent turns out to be for an
        // outside app, so that voltar() can undo it with restart().resume().
        if (!pilha.isEmpty()) pilha.peek().pause().stop();
        ComponentName c = i.getComponent();
        // An implicit intent is resolved through the package manager. With no match, c stays null
        // and the intent is recorded as an outside app.
        ResolveInfo r = c == null ? app.getPackageManager().resolveActivity(i, 0) : null;
        if (r != null) c = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
        try {
            if (c != null) {
                // setup() runs the activity through create, start, postCreate, resume and visible.
                // Passing the intent lets getIntent() see its extras. Class.forName fails for
                // classes not on this classpath, which counts as another app.
                pilha.push(Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), i).setup());
                return;
            }
        } catch (ClassNotFoundException e) {
            // not here: another app
        }
        // Kept until voltar(). Meanwhile texto() shows only this description.
        fora = descrever(i);
    }

    private static String descrever(Intent i) {
        // A chooser wraps the real intent in EXTRA_INTENT, and that intent is described in turn,
        // e.g. "escolher app para android.intent.action.SEND text/plain".
        Intent dentro = i.getParcelableExtra(Intent.EXTRA_INTENT);
        if (dentro != null) return "escolher app para " + descrever(dentro);
        StringBuilder s = new StringBuilder(String.valueOf(i.getAction()));
        if (i.getData() != null) s.append(' ').append(i.getData());
        if (i.getType() != null) s.append(' ').append(i.getType());
        Bundle b = i.getExtras();
        if (b != null)
            for (String k : b.keySet()) {
                // Long values are cut: a 200-character value of 4 lines shows its first 60
                // characters, then "… (4 linhas)".
                String v = String.valueOf(b.get(k));
                s.append("\n  ").append(k).append(": ").append(v.length() > 60
                        ? v.substring(0, 60) + "… (" + v.split("\n").length + " linhas)" : v);
            }
        return s.toString();
    }

    /** Back to the app from another app. */
    public void voltar() {
        if (fora == null) throw new IllegalStateException("Nenhum outro app na frente.");
        fora = null;
        // Undoes the pause().stop() that abrir did when the outside app opened.
        pilha.peek().restart().resume();
    }

    /**
     * Answers Android's permission question. With none pending, the user is in the app's settings:
     * sim turns on every permission the app declares.
     */
    public void permitir(boolean sim) throws PackageManager.NameNotFoundException {
        // With no question pending, the user must be on an outside screen (the app's settings).
        // sim grants every permission the manifest requests, and the app stays stopped until
        // voltar().
        if (pedido == null) {
            if (fora == null) throw new IllegalStateException("Nenhuma permissão pedida.");
            if (sim) shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                    app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            return;
        }
        String[] p = pedido.requestedPermissions;
        if (sim) shadowOf(app).grantPermissions(p);
        // The results are read back after granting. With sim false, permissions granted earlier
        // still report granted and the rest report denied.
        int[] r = new int[p.length];
        for (int k = 0; k < p.length; k++) r[k] = app.checkSelfPermission(p[k]);
        // Delivered straight to the activity, then resumed, which matches the pause done in passo.
        atividade().onRequestPermissionsResult(pedido.requestCode, p, r);
        pedido = null;
        pilha.peek().resume();
    }

    // ---- what the user sees

    /** The screen as text: its texts, [buttons], {field hints: text}, images, and the dialog on top. */
    public String texto() {
        if (fora != null) return "(outro app na frente) Android abriu: " + fora + "\n";
        StringBuilder s = new StringBuilder();
        escrever(atividade().getWindow().getDecorView(), s);
        // Only the latest dialog counts, and only while it is showing.
        Dialog d = dialogo();
        if (d instanceof AlertDialog a) {
            s.append("  ┌ ").append(shadowOf(a).getTitle()).append('\n');
            if (shadowOf(a).getMessage() != null) s.append("  │ ").append(shadowOf(a).getMessage()).append('\n');
            // Items are numbered from 1, the numbers escolherItem accepts.
            List<CharSequence> itens = itens(a);
            for (int k = 0; k < itens.size(); k++)
                s.append("  │ ").append(k + 1).append(") ").append(itens.get(k)).append('\n');
        } else if (d != null) {
            // any other dialog: the texts of its window
            s.append("  ┌\n");
            // Buttons are left out here because the bottom line lists them, via botoesDo.
            for (TextView t : achar(d.getWindow().getDecorView(), TextView.class, new ArrayList<>()))
                if (!(t instanceof Button) && t.length() > 0) s.append("  │ ").append(t.getText()).append('\n');
        }
        if (d != null) {
            s.append("  └");
            for (Button b : botoesDo(d)) s.append(" [").append(b.getText()).append(']');
            s.append('\n');
        }
        // For example, "permitir CAMERA, RECORD_AUDIO? [permitir] [negar]".
        if (pedido != null)
            s.append("  Android pergunta: permitir ").append(String.join(", ", pedido.requestedPermissions)
                    .replace("android.permission.", "")).append("? [permitir] [negar]\n");
        // money shows with a no-break space ("R$ 1,00"): typed commands and tests use a plain one
        return s.toString().replace('\u00a0', ' ');
    }

    private static void escrever(View v, StringBuilder s) {
        // A hidden or gone view is skipped with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // EditText and Button both extend TextView, so they must be tested before it, or fields
        // and buttons would print as plain text.
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            s.append('{').append(e.getHint()).append(": ").append(e.getText()).append("}\n");
        } else if (v instanceof Button) {
            s.append('[').append(((Button) v).getText()).append("]\n");
        } else if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() > 0) s.append(t).append('\n');
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            s.append("<imagem ").append(((ImageView) v).getDrawable().getIntrinsicWidth()).append('x')
                    .append(((ImageView) v).getDrawable().getIntrinsicHeight()).append(">\n");
        } else if (v instanceof ViewGroup) {
            // Only plain groups recurse, in child order. Text and image views are leaves.
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) escrever(((ViewGroup) v).getChildAt(k), s);
        }
    }

    private static Dialog dialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static List<CharSequence> itens(AlertDialog d) {
        List<CharSequence> l = new ArrayList<>();
        // getListView() is null for a dialog without items, which gives an empty list.
        for (int k = 0; d.getListView() != null && k < d.getListView().getCount(); k++)
            l.add(String.valueOf(d.getListView().getItemAtPosition(k)));
        return l;
    }

    private static List<Button> botoesDo(Dialog j) {
        // Any other dialog: every visible Button in its window. An AlertDialog: its standard
        // buttons in positive, neutral, negative order, leaving out the hidden ones.
        if (!(j instanceof AlertDialog d)) return achar(j.getWindow().getDecorView(), Button.class, new ArrayList<>());
        List<Button> l = new ArrayList<>();
        for (int b : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE})
            if (d.getButton(b) != null && d.getButton(b).getVisibility() == View.VISIBLE) l.add(d.getButton(b));
        return l;
    }

    /**
     * Depth-first, parent before children, skipping hidden subtrees. The same list is filled and
     * returned.
     */
    private static <T extends View> List<T> achar(View v, Class<T> tipo, List<T> l) {
        if (v.getVisibility() != View.VISIBLE) return l;
        if (tipo.isInstance(v)) l.add(tipo.cast(v));
        if (v instanceof ViewGroup)
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) achar(((ViewGroup) v).getChildAt(k), tipo, l);
        return l;
    }

    /** The one whose text is this one, else the only one that holds it (any case). */
    private static <T> T escolher(List<T> l, String quer, java.util.function.Function<T, CharSequence> texto) {
        List<T> parecidos = new ArrayList<>();
        String q = quer.toLowerCase(Locale.ROOT);
        for (T t : l) {
            // A leading check mark is dropped, so the label "✓ Pix" matches "pix".
            String s = String.valueOf(texto.apply(t)).replaceFirst("^✓ ", "");
            // An exact match, ignoring case, wins at once, even after partial ones. Otherwise
            // exactly one label containing the text must exist: "pag" over [Pagar, Pagamentos]
            // finds two and throws, listing all the labels.
            if (s.equalsIgnoreCase(quer)) return t;
            if (s.toLowerCase(Locale.ROOT).contains(q)) parecidos.add(t);
        }
        if (parecidos.size() == 1) return parecidos.get(0);
        List<CharSequence> nomes = new ArrayList<>();
        for (T t : l) nomes.add(texto.apply(t));
        throw new IllegalArgumentException((parecidos.isEmpty() ? "Não há \"" : "Mais de um com \"")
                + quer + "\" em " + nomes);
    }

    // ---- what the user does

    /** Taps a button by its label: the dialog's when one is open, else the screen's. */
    public void tocar(String rotulo) {
        Dialog d = dialogo();
        View raiz = atividade().getWindow().getDecorView();
        // With a dialog open, only its buttons can be reached, as with a modal.
        escolher(d != null ? botoesDo(d) : achar(raiz, Button.class, new ArrayList<>()), rotulo, Button::getText)
                .performClick();
        passo();
    }

    /** Types into the field with this hint. */
    public void digitar(String dica, String texto) {
        // Fields are matched by hint, not by their content.
        escolher(achar(atividade().getWindow().getDecorView(), EditText.class, new ArrayList<>()), dica,
                EditText::getHint).setText(texto);
        passo();
    }

    /** Picks an item of the open dialog, by number or text. */
    public void escolherItem(String item) {
        AlertDialog d = dialogo() instanceof AlertDialog a ? a : null;
        List<CharSequence> itens = d == null ? List.of() : itens(d);
        if (itens.isEmpty()) throw new IllegalStateException("Nenhuma lista aberta.");
        // A number is a 1-based position as texto() prints it: "2" clicks index 1. So an item
        // whose label is all digits can only be picked by its position. Any other text is matched
        // with escolher and turned into its index.
        shadowOf(d).clickOnItem(item.matches("\\d+") ? Integer.parseInt(item) - 1
                : itens.indexOf(escolher(itens, item, x -> x)));
        passo();
    }

    /** The customer's phone held to this one: Android hands its tag to the screen that reads NFC in front. */
    public void aproximar(Tag celular) {
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
        // Only the activity on top that enabled NFC foreground dispatch can receive the tag.
        if (nfc == null || shadowOf(nfc).getEnabledActivity() != atividade())
            throw new IllegalStateException("Nenhuma tela lendo NFC.");
        // Delivered as a new intent to the activity on top, the way foreground dispatch reaches
        // onNewIntent.
        pilha.peek().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, celular));
        passo();
    }

    /** What the QR code on the screen says, as a phone's camera reads it. */
    public String qr() throws Exception {
        for (ImageView v : achar(atividade().getWindow().getDecorView(), ImageView.class, new ArrayList<>())) {
            // Only the first ImageView holding a bitmap is decoded. If it holds no readable code,
            // ZXing throws NotFoundException.
            if (!(v.getDrawable() instanceof BitmapDrawable)) continue;
            Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
            int[] px = new int[b.getWidth() * b.getHeight()];
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            // the image itself, not a photo of it: a pure code
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                    Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        }
        throw new IllegalStateException("Nenhum QR na tela.");
    }

    /** Saves the whole screen (all of its scrolling content, and the dialog on top) as a PNG. */
    public void png(File arquivo) throws IOException {
        // The layout set as the content view is measured with unspecified height, so it lays out
        // to its full height, scrolling parts included.
        View raiz = ((ViewGroup) atividade().findViewById(android.R.id.content)).getChildAt(0);
        int w = atividade().getWindow().getDecorView().getWidth();
        raiz.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        raiz.layout(0, 0, w, raiz.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(w, raiz.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        raiz.draw(c);
        Dialog d = dialogo();
        if (d != null) {
            View j = d.getWindow().getDecorView();
            // A semi-transparent black layer dims the screen. The dialog's window is then drawn
            // centred across and 80 dp down.
            c.drawColor(0x99000000);
            c.translate((w - j.getWidth()) / 2f, dpx(80));
            j.draw(c);
        }
        // Asks for a new layout, so the next pass replaces this forced full-height layout with the
        // real one.
        raiz.requestLayout();
        try (OutputStream o = new FileOutputStream(arquivo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private int dpx(int dp) {
        // With density 2.0, 80 dp gives 160 px.
        return Math.round(dp * app.getResources().getDisplayMetrics().density);
    }

    static void dormir(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
