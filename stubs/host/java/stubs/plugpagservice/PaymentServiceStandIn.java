package stubs.plugpagservice;

import static br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPag.*;
import static br.com.obnelia.pagseguro.plugpagservice.wrapper.extensions.IntentExtensionsKt.*;
import static br.com.obnelia.pagseguro.plugpagservice.wrapper.PlugPagCommandKt.value;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import br.com.obnelia.pagseguro.lib.commonui.common.model.PlugPagStyleData;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.*;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.request.*;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.data.result.*;
import br.com.obnelia.pagseguro.plugpagservice.wrapper.deeplink.enums.DeepLink;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the Smart POS payment service app (package PlugPag.SERVICE_PACKAGE_NAME), the host
 * program that plugpagservice.wrapper.PlugPag binds to. It answers each operation from its request
 * and keeps a terminal's state: the apps let in, activation, transactions with generated NSU and
 * codes, the last receipts and what its printer printed, its reader's light, and the Mifare card
 * lying on its NFC reader. PaymentServiceInstaller installs it under Robolectric.
 */
public class PaymentServiceStandIn extends Service {

    // event codes sent while an operation runs
    public static final int EVENT_WAITING_CARD = 1, EVENT_WAITING_QRCODE = 2, EVENT_PROCESSING = 3,
            EVENT_APPROVED = 4, EVENT_ACTIVATING = 5;
    /** print actions the app may answer with after a payment (doPrintAction) */
    public static final int ACTION_PRINT = 1, ACTION_SMS = 2;

    /** Apps let in: on a terminal, apps from the store or any app of a development terminal. None by default. */
    public final Set<String> allowedApps = new HashSet<>();
    /** What the terminal's printer printed, in order. */
    public final List<String> printed = new ArrayList<>();
    /** Receipts sent by SMS: "phone: receipt". */
    public final List<String> sms = new ArrayList<>();
    /** How long the customer takes to present the card or pay the Pix QR code, in ms. */
    public volatile long customerDelayMs = 100;

    private final Handler handler;
    private final Random random = new Random();
    private final Map<String, Txn> transactions = new LinkedHashMap<>();
    private final Map<DeepLink, String> deeplinks = new EnumMap<>(DeepLink.class);
    private String activationCode;
    private Txn lastApproved, awaitingPrintAction;
    private String customerReceipt, establishmentReceipt;
    private Pending pending;
    private boolean printActionListener;
    private PlugPagSubAcquirerData subAcquirer;
    private int nsu, led;
    // the Mifare 1K card on the reader: 64 blocks of 16 bytes, sector keys FF..FF
    private final byte[][] blocks = new byte[64][16];
    private final byte[] uid = new byte[4];
    private boolean field;
    private int authSector = -1;

    public PaymentServiceStandIn() {
        HandlerThread thread = new HandlerThread("PaymentServiceStandIn");
        thread.start();
        handler = new Handler(thread.getLooper(), this::handle);
        random.nextBytes(uid);
        // Block 0 holds the four UID bytes and then zeros, with no BCC check byte or manufacturer
        // data, as a real card's block 0 has.
        blocks[0] = Arrays.copyOf(uid, 16);
        for (int s = 0; s < 16; s++) Arrays.fill(blocks[s * 4 + 3], (byte) 0xFF);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(handler).getBinder();
    }

    private static final class Txn {
        String code, id, nsu, autoCode, brand, typeName;
        int amount;
        boolean voided, preAuto;

        PlugPagTransactionResult result(String message) {
            return new PlugPagTransactionResult(message, ERROR_CODE_OK, code, id, nsu, nsu, autoCode, brand, amount, RET_OK);
        }
    }

    private static final class Pending {
        final Messenger to;
        final int what;

        Pending(Messenger to, int what) { this.to = to; this.what = what; }
    }

    private boolean handle(Message msg) {
        Bundle in = msg.getData();
        Messenger to = msg.replyTo;
        int what = msg.what;
        PlugPagCommand op = PlugPagCommand.values()[what];
        PlugPagAppIdentification app = req(in, PlugPagAppIdentification.class);
        boolean allowed = app != null && allowedApps.contains(app.getName());
        if (op == PlugPagCommand.OPERATION_CHECK_PERMISSION) { reply(to, what, allowed); return true; }
        if (!allowed) { refuse(to, what, "App sem permissão para usar o serviço de pagamento", SHARE_MODE_NOT_ALLOWED); return true; }
        ArrayList<?> args = (ArrayList<?>) in.getSerializable(PP_ARGS);
        switch (op) {
            case OPERATION_CHECK_AUTHENTICATION: reply(to, what, activationCode != null); break;
            case OPERATION_INVALIDATE_AUTHENTICATION: activationCode = null; reply(to, what, null); break;
            case OPERATION_ACTIVATE: activate(to, what, in.getString("PP_ACTIVATION_CODE")); break;
            case OPERATION_DEACTIVATE: {
                boolean ok = activationCode != null && activationCode.equals(in.getString("PP_ACTIVATION_CODE"));
                if (ok) activationCode = null;
                reply(to, what, ok ? new PlugPagInitializationResult(RET_OK, ERROR_CODE_OK, "Terminal desativado")
                        : initError(AUTHENTICATION_FAILED, "Código de ativação não confere"));
                break;
            }
            case OPERATION_INIT_PAGBANK_ACTIVATION: // activation by the account signed in on the terminal: none here
                reply(to, what, new PlugPagPagBankActivationResult(AUTHENTICATION_FAILED, code(AUTHENTICATION_FAILED), "Nenhuma conta conectada no terminal"));
                break;
            case OPERATION_UPDATE_REMOTE_CONFIGURATION: reply(to, what, RET_OK); break;
            case OPERATION_SERVICE_BUSY: reply(to, what, pending != null); break;
            case OPERATION_HAS_CAPABILITY: {
                int c = in.getInt(PP_VALUE);
                reply(to, what, c == PLUGPAG_CDCVM || c == PLUGPAG_CRASHLOG_SENDING || c == PLUGPAG_GMT_OFFSET);
                break;
            }
            case OPERATION_HAS_SOFTWARE_CAPABILITY: { // payment types, and installment modes for credit only
                int type = in.getInt(PP_VALUE), mode = in.getInt(PP_CAPABILITY_MODE);
                reply(to, what, paymentType(type) && (mode == value(PlugPagCommand.OPERATION_NO_EXTRA_PARAMS) || type == TYPE_CREDITO));
                break;
            }
            case OPERATION_CALCULATE_INSTALLMENTS:
            case OPERATION_CALCULATE_INSTALLMENTS_WITH_TOTAL_AMOUNT: installments(to, what, op, in); break;
            case OPERATION_PAYMENT: pay(to, what, req(in, PlugPagPaymentData.class), app); break;
            case OPERATION_REFUND: refund(to, what, req(in, PlugPagVoidData.class)); break;
            case OPERATION_ABORT: abort(to, what); break;
            case OPERATION_QUERY_LAST_APPROVED_TRANSACTION:
                reply(to, what, lastApproved != null ? lastApproved.result("APROVADA") : txnError(NO_TRANSACTION_DATA, "Nenhuma transação aprovada"));
                break;
            case OPERATION_GET_CARD_DATA: // the card the customer presents
                reply(to, what, new PlugPagCardInfoResult(RET_OK, "555555", "************4444", "MASTERCARD"));
                break;
            case OPERATION_SET_PRINT_LISTENER: printAction(to, what, in); break;
            case OPERATION_REPRINT_CUSTOMER_RECEIPT: reprint(to, what, customerReceipt); break;
            case OPERATION_REPRINT_ESTABLISHMENT_RECEIPT: reprint(to, what, establishmentReceipt); break;
            case OPERATION_SEND_SMS: {
                PlugPagReceiptSMSData s = req(in, PlugPagReceiptSMSData.class);
                Txn t = transactions.get(s.getTransactionCode());
                boolean ok = t != null && t.id.equals(s.getTransactionId()) && s.getPhoneNumber().matches("\\d{10,11}");
                if (ok) sms.add(s.getPhoneNumber() + ": " + receipt(t, "CLIENTE"));
                reply(to, what, ok);
                break;
            }
            case OPERATION_SET_STYLE_DATA: reply(to, what, req(in, PlugPagStyleData.class) != null); break;
            case OPERATION_PRE_AUTO_CREATE: preAutoCreate(to, what, in); break;
            case OPERATION_PRE_AUTO_GET_DATA:
            case OPERATION_KEYEDIN_PRE_AUTO_GET_DATA: {
                PlugPagPreAutoQueryData q = req(in, PlugPagPreAutoQueryData.class);
                Txn t = openPreAuto(q == null ? null : q.getTransactionCode(), q == null ? null : q.getTransactionId());
                reply(to, what, t != null ? t.result("PRÉ-AUTORIZAÇÃO ABERTA") : txnError(MISSING_PREAUTO_CACHE, "Pré-autorização não encontrada"));
                break;
            }
            case OPERATION_PRE_AUTO_GET_LIST: {
                ArrayList<PlugPagTransactionResult> list = new ArrayList<>();
                for (Txn t : transactions.values()) if (t.preAuto && !t.voided) list.add(t.result("PRÉ-AUTORIZAÇÃO ABERTA"));
                reply(to, what, new PlugPagPreAutoQueryResult(RET_OK, list));
                break;
            }
            case OPERATION_PRE_AUTO_CANCEL: {
                Txn t = openPreAuto(in.getString(PP_TRANSACTION_CODE), in.getString(PP_TRANSACTION_ID));
                if (t != null) t.voided = true;
                reply(to, what, t != null ? t.result("PRÉ-AUTORIZAÇÃO CANCELADA") : txnError(MISSING_PREAUTO_CACHE, "Pré-autorização não encontrada"));
                break;
            }
            case OPERATION_EFFECTUATE_PRE_AUTO: {
                PlugPagEffectuatePreAutoData e = req(in, PlugPagEffectuatePreAutoData.class);
                Txn t = openPreAuto(e.getTransactionCode(), e.getTransactionId());
                if (t == null || e.getAmount() <= 0 || e.getAmount() > t.amount) {
                    reply(to, what, txnError(t == null ? MISSING_PREAUTO_CACHE : INVALID_AMOUNT, t == null ? "Pré-autorização não encontrada" : "Valor inválido"));
                } else {
                    t.voided = true;
                    reply(to, what, approve(t.typeName, e.getAmount(), t.brand, false).result("APROVADA"));
                }
                break;
            }
            case OPERATION_ACTIVATE_SUB_ACQUIRER:
                subAcquirer = req(in, PlugPagSubAcquirerData.class);
                reply(to, what, new PlugPagInitializationResult(RET_OK, ERROR_CODE_OK, "Subcredenciado ativado"));
                break;
            case OPERATION_INVALIDATE_SUB_ACQUIRER: reply(to, what, subAcquirer != null); subAcquirer = null; break;
            case OPERATION_HAS_SUB_ACQUIRER: reply(to, what, subAcquirer != null); break;
            case OPERATION_GET_SUB_ACQUIRER_DATA:
                reply(to, what, subAcquirer == null ? null : new PlugPagSubAcquirerResult(subAcquirer.getName(), subAcquirer.getDocument()));
                break;
            case OPERATION_START_ONBOARDING:
            case OPERATION_REBOOT: reply(to, what, null); break;
            case OPERATION_PRINT_FROM_FILE: {
                File f = new File(((PlugPagPrinterData) args.get(0)).getFilePath());
                if (f.isFile()) {
                    printed.add("[imagem " + f.getName() + ", " + f.length() + " bytes]");
                    reply(to, what, new PlugPagPrintResult(RET_OK, null, ERROR_CODE_OK, ((PlugPagPrinterData) args.get(0)).getSteps()));
                } else {
                    reply(to, what, new PlugPagPrintResult(INVALID_PARAMETER, "Arquivo não encontrado", code(INVALID_PARAMETER), 0));
                }
                break;
            }
            case OPERATION_GET_USER_DATA:
                if (activationCode == null) refuse(to, what, "Terminal não ativado", PINPAD_NOT_INITIALIZED);
                else reply(to, what, new PlugPagUserDataResult("ESTABELECIMENTO " + activationCode, activationCode));
                break;
            case OPERATION_SET_DEEPLINK: deeplinks.put((DeepLink) args.get(0), (String) args.get(1)); reply(to, what, null); break;
            case OPERATION_REMOVE_DEEPLINK: deeplinks.remove(args.get(0)); reply(to, what, null); break;
            case OPERATION_SET_LED: {
                int l = ((PlugPagLedData) args.get(0)).getLed();
                if (l >= 0 && l <= 15) led = l;
                reply(to, what, led == l ? RET_OK : NFC_RET_ERROR);
                break;
            }
            case OPERATION_BEEP: {
                PlugPagBeepData b = (PlugPagBeepData) args.get(0);
                reply(to, what, b.getFrequency() >= 100 && b.getFrequency() <= 10000 && b.getDuration() > 0 && b.getDuration() <= 5000 ? RET_OK : NFC_RET_ERROR);
                break;
            }
            default:
                if (op.name().startsWith("OPERATION_NFC")) reply(to, what, nfc(op, args));
                else refuse(to, what, "Operação não suportada: " + op, INVALID_PARAMETER);
        }
        return true;
    }

    private void activate(Messenger to, int what, String code) {
        event(to, what, EVENT_ACTIVATING, "ATIVANDO TERMINAL");
        boolean ok = code != null && code.matches("\\d{6,10}");
        if (ok) activationCode = code;
        reply(to, what, ok ? new PlugPagInitializationResult(RET_OK, ERROR_CODE_OK, "Terminal ativado")
                : initError(AUTHENTICATION_FAILED, "Código de ativação inválido"));
    }

    private void pay(Messenger to, int what, PlugPagPaymentData p, PlugPagAppIdentification app) {
        int error = activationCode == null ? PINPAD_NOT_INITIALIZED
                : pending != null ? DOING_TRANSACTION
                : !paymentType(p.getType()) ? INVALID_TRANSACTION_TYPE
                : p.getAmount() <= 0 ? INVALID_AMOUNT
                : p.getInstallments() < 1 || (p.getInstallments() > 1 && p.getType() != TYPE_CREDITO) ? INVALID_INSTALLMENT
                : RET_OK;
        if (error != RET_OK) {
            reply(to, what, txnError(error, error == PINPAD_NOT_INITIALIZED ? "Terminal não ativado"
                    : error == DOING_TRANSACTION ? "Há uma operação em andamento" : "Dados de pagamento inválidos"));
            return;
        }
        boolean pix = p.getType() == TYPE_PIX;
        event(to, what, pix ? EVENT_WAITING_QRCODE : EVENT_WAITING_CARD,
                pix ? "PAGUE COM PIX: LEIA O QR CODE" : "APROXIME, INSIRA OU PASSE O CARTÃO");
        Pending waiting = new Pending(to, what);
        Runnable finish = () -> {
            if (pending != waiting) return; // aborted
            pending = null;
            event(to, what, EVENT_PROCESSING, pix ? "PIX RECEBIDO" : "AUTORIZANDO...");
            Txn t = approve(typeName(p.getType()), p.getAmount(), pix ? "PIX" : "MASTERCARD", false);
            lastApproved = t;
            customerReceipt = receipt(t, "CLIENTE");
            establishmentReceipt = receipt(t, "ESTABELECIMENTO");
            if (p.getPrintReceipt()) print(to, what, establishmentReceipt);
            if (printActionListener) { // the app decides what becomes of the customer's receipt
                awaitingPrintAction = t;
                sendBroadcast(new Intent(ACTION_POST_OPERATION).setPackage(app.getName()).putExtra(PP_TRANSACTION_CODE, t.code));
            }
            event(to, what, EVENT_APPROVED, "APROVADA");
            reply(to, what, t.result("APROVADA"));
        };
        pending = waiting;
        Thread customer = new Thread(() -> { // the customer, in real time
            try {
                Thread.sleep(customerDelayMs);
            } catch (InterruptedException e) {
                return;
            }
            handler.post(finish);
        });
        customer.setDaemon(true);
        customer.start();
    }

    private void refund(Messenger to, int what, PlugPagVoidData v) {
        Txn t = transactions.get(v.getTransactionCode());
        if (activationCode == null) { reply(to, what, txnError(PINPAD_NOT_INITIALIZED, "Terminal não ativado")); return; }
        if (t == null || t.preAuto || !t.id.equals(v.getTransactionId())) { reply(to, what, txnError(NO_TRANSACTION_DATA, "Transação não encontrada")); return; }
        if (t.voided) { reply(to, what, txnError(REFUND_NOT_ALLOWED, "Transação já estornada")); return; }
        event(to, what, EVENT_PROCESSING, "ESTORNANDO...");
        t.voided = true;
        Txn r = new Txn();
        r.code = t.code; r.id = t.id; r.brand = t.brand; r.amount = t.amount; r.typeName = "ESTORNO " + t.typeName;
        r.nsu = String.format(Locale.ROOT, "%06d", ++nsu);
        r.autoCode = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        customerReceipt = receipt(r, "CLIENTE");
        establishmentReceipt = receipt(r, "ESTABELECIMENTO");
        if (v.getPrintReceipt()) print(to, what, establishmentReceipt);
        reply(to, what, r.result("ESTORNO APROVADO"));
    }

    private void abort(Messenger to, int what) {
        Pending p = pending;
        if (p == null) { reply(to, what, new PlugPagAbortResult(NO_TRANSACTION_DATA)); return; }
        pending = null;
        reply(p.to, p.what, txnError(OPERATION_ABORTED, "OPERAÇÃO CANCELADA"));
        reply(to, what, new PlugPagAbortResult(RET_OK));
    }

    private void printAction(Messenger to, int what, Bundle in) {
        Txn t = awaitingPrintAction;
        if (t == null) { // PlugPag.setPrintActionListener
            printActionListener = in.getInt(PP_PRINT_ACTION) == 1;
            reply(to, what, new PlugPagPrintActionResult(RET_OK));
            return;
        }
        awaitingPrintAction = null; // PlugPag.doPrintAction, the app's answer
        String phone = in.getString(PP_PHONE_NUMBER);
        int action = in.getInt(PP_PRINT_ACTION);
        if (action == ACTION_PRINT) print(to, what, receipt(t, "CLIENTE"));
        else if (action == ACTION_SMS && phone != null) sms.add(phone + ": " + receipt(t, "CLIENTE"));
    }

    private void reprint(Messenger to, int what, String receipt) {
        if (receipt == null) {
            reply(to, what, new PlugPagPrintResult(NO_TRANSACTION_DATA, "Não há comprovante para reimprimir", code(NO_TRANSACTION_DATA), 0));
        } else {
            reply(to, what, print(to, what, receipt));
        }
    }

    private void installments(Messenger to, int what, PlugPagCommand op, Bundle in) {
        String value = in.getString("PP_PAYMENT_AMOUNT");
        if (value == null || !value.matches("\\d{1,9}")) { refuse(to, what, "Valor inválido", INVALID_AMOUNT_FORMAT); return; }
        int amount = Integer.parseInt(value), type = in.getInt("PP_PAYMENT_INSTALLMENT_TYPE");
        ArrayList<PlugPagInstallment> list = new ArrayList<>();
        // each installment at least R$ 5,00; the buyer pays 1.99 % a month on installments he takes
        for (int n = 1; n <= 12 && amount / n >= 500; n++) {
            int total = type == INSTALLMENT_TYPE_PARC_COMPRADOR ? (int) Math.round(amount * (1 + 0.0199 * (n - 1))) : amount;
            list.add(new PlugPagInstallment(n, (total + n - 1) / n, total));
        }
        if (op == PlugPagCommand.OPERATION_CALCULATE_INSTALLMENTS) {
            ArrayList<String> texts = new ArrayList<>();
            for (PlugPagInstallment i : list) if (i.getQuantity() > 1) texts.add(i.getQuantity() + " x " + money(i.getAmount()));
            reply(to, what, texts.toArray(new String[0]));
        } else {
            reply(to, what, list);
        }
    }

    private void preAutoCreate(Messenger to, int what, Bundle in) {
        PlugPagPreAutoData card = req(in, PlugPagPreAutoData.class);
        PlugPagPreAutoKeyingData keyed = req(in, PlugPagPreAutoKeyingData.class);
        int amount = card != null ? card.getAmount() : keyed.getAmount();
        boolean valid = activationCode != null && amount > 0 && (keyed == null || keyed.getPan().matches("\\d{13,19}"));
        reply(to, what, valid ? approve("PRE-AUTORIZACAO", amount, "MASTERCARD", true).result("PRÉ-AUTORIZAÇÃO APROVADA")
                : txnError(activationCode == null ? PINPAD_NOT_INITIALIZED : INVALID_PARAMETER, "Pré-autorização recusada"));
    }

    private Txn openPreAuto(String code, String id) {
        Txn found = null;
        for (Txn t : transactions.values()) {
            if (t.preAuto && !t.voided && (code == null || code.equals(t.code)) && (id == null || id.equals(t.id))) found = t;
        }
        return found;
    }

    private Serializable nfc(PlugPagCommand op, ArrayList<?> args) {
        switch (op) {
            case OPERATION_NFC_START_DIRECTLY: field = true; return NFC_RET_OK;
            case OPERATION_NFC_STOP_DIRECTLY: field = false; authSector = -1; return NFC_RET_OK;
            case OPERATION_NFC_ABORT: field = false; authSector = -1; return new PlugPagNFCResult(NFC_RET_OK, null, null, null);
            case OPERATION_NFC_INFOS: return new PlugPagNFCInfosResult(NFC_RET_OK, hex(uid), (Integer) args.get(0));
            case OPERATION_NFC_DETECT_DIRECTLY: return new PlugPagNFCInfosResultDirectly(field ? NFC_RET_OK : NFC_RET_ERROR, field ? hex(uid) : null, (Integer) args.get(0));
            // The card can never be taken away: removal is always reported as an error.
            case OPERATION_NFC_DETECT_REMOVE_DIRECTLY: return NFC_RET_ERROR; // the card stays on the reader
            case OPERATION_NFC_AUTH_DIRECTLY: {
                PlugPagNFCAuth a = (PlugPagNFCAuth) args.get(0);
                return field && auth(a.getSlot(), a.getKey()) ? NFC_RET_OK : NFC_RET_ERROR;
            }
            case OPERATION_NFC_JUST_AUTH_DIRECTLY: {
                PlugPagNFCAuthDirectly a = (PlugPagNFCAuthDirectly) args.get(0);
                return field && auth(a.getSlot(), a.getKey()) ? NFC_RET_OK : NFC_RET_ERROR;
            }
            case OPERATION_NFC_READ_DIRECTLY: {
                int slot = ((PlugPagSimpleNFCData) args.get(0)).getSlot();
                // A trailer read returns its key A bytes as FF, while a real Mifare Classic card
                // always reads key A back as zeros.
                return slot / 4 == authSector ? nfcOk(blocks[slot].clone()) : nfcError("Setor não autenticado");
            }
            case OPERATION_NFC_WRITE_DIRECTLY: {
                PlugPagSimpleNFCData d = (PlugPagSimpleNFCData) args.get(0);
                return d.getSlot() / 4 == authSector && write(d.getSlot(), d.getValue(), 0) ? NFC_RET_OK : NFC_RET_ERROR;
            }
            case OPERATION_NFC_READ:
            case OPERATION_NFC_WRITE: { // whole blocks with the sectors' keys, in one go
                PlugPagNearFieldCardData d = (PlugPagNearFieldCardData) args.get(0);
                int start = d.getStartSlot(), end = d.getEndSlot();
                if (start < 0 || end >= blocks.length || end < start) return nfcError("Blocos inválidos");
                byte[] data = new byte[16 * (end - start + 1)];
                for (int b = start; b <= end; b++) {
                    if (op == PlugPagCommand.OPERATION_NFC_READ) System.arraycopy(blocks[b], 0, data, 16 * (b - start), 16);
                    else if (d.getValue() == null || d.getValue().length != data.length || !write(b, d.getValue(), 16 * (b - start))) return nfcError("Escrita recusada no bloco " + b);
                }
                return nfcOk(op == PlugPagCommand.OPERATION_NFC_READ ? data : null);
            }
            case OPERATION_NFC_INCREMENT:
            case OPERATION_NFC_DECREMENT: { // value blocks: a little-endian int in the first 4 bytes
                int b = (Byte) args.get(0);
                byte[] v = (byte[]) args.get(1);
                // The result goes straight into the block's first four bytes, with no transfer
                // step and no check of the value-block layout, unlike a real card, which holds it
                // in a register until Transfer and checks the value, its inverse and its copy.
                if (b / 4 != authSector || v.length < 4) return NFC_RET_ERROR;
                int delta = int32(v, 0) * (op == PlugPagCommand.OPERATION_NFC_INCREMENT ? 1 : -1), sum = int32(blocks[b], 0) + delta;
                for (int i = 0; i < 4; i++) blocks[b][i] = (byte) (sum >> (8 * i));
                return NFC_RET_OK;
            }
            case OPERATION_NFC_RESTORE_TRANSFER: {
                int src = (Byte) args.get(0), dst = (Byte) args.get(1);
                // The block is copied straight to dst here, where a real card restores it into its
                // register and then needs a Transfer to store it.
                return src / 4 == authSector && write(dst, blocks[src].clone(), 0) ? NFC_RET_OK : NFC_RET_ERROR;
            }
            case OPERATION_NFC_APDU: { // a card that knows SELECT by name (9000) and no other instruction (6D00)
                byte[] c = (byte[]) args.get(0);
                // Answers APDUs although a Mifare Classic card doesn't speak ISO 7816-4: SELECT by
                // name gives 9000, every other instruction 6D00.
                if (!field || c.length < 4) return new PlugPagCmdExchangeResult(NFC_RET_ERROR, null, code(INVALID_BUFFER), "Comando inválido");
                boolean select = c[1] == (byte) 0xA4 && c[2] == 0x04;
                return new PlugPagCmdExchangeResult(NFC_RET_OK, select ? new byte[]{(byte) 0x90, 0} : new byte[]{0x6D, 0}, null, null);
            }
            default: return NFC_RET_ERROR;
        }
    }

    private boolean auth(int slot, byte[] key) {
        // Only the six key A bytes of the trailer are compared, so no key type can be chosen, as
        // it can on a real card.
        boolean ok = slot >= 0 && slot < blocks.length && Arrays.equals(key, Arrays.copyOf(blocks[(slot / 4) * 4 + 3], 6));
        authSector = ok ? slot / 4 : -1;
        return ok;
    }

    /** Writes 16 bytes of value from offset into a data block (not the maker's block 0 nor a sector trailer). */
    private boolean write(int block, byte[] value, int offset) {
        // Trailers are never writable here, so keys can't be changed, unlike a real card, where
        // the trailer's access bits allow it.
        if (block <= 0 || block >= blocks.length || block % 4 == 3 || value == null || value.length < offset + 16) return false;
        System.arraycopy(value, offset, blocks[block], 0, 16);
        return true;
    }

    private Txn approve(String typeName, int amount, String brand, boolean preAuto) {
        Txn t = new Txn();
        t.nsu = String.format(Locale.ROOT, "%06d", ++nsu);
        t.autoCode = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        t.code = String.format(Locale.ROOT, "%016X%016X", random.nextLong(), random.nextLong());
        t.id = Long.toString(Math.abs(random.nextLong() % 1_000_000_000_000L));
        t.typeName = typeName; t.amount = amount; t.brand = brand; t.preAuto = preAuto;
        transactions.put(t.code, t);
        return t;
    }

    private String receipt(Txn t, String via) {
        return "VIA " + via + "\n" + t.typeName + " " + t.brand + " " + money(t.amount) + "\nNSU " + t.nsu + " AUT " + t.autoCode + "\nCOD " + t.code;
    }

    /** Prints on the terminal's printer and tells the caller's printer listener. */
    private PlugPagPrintResult print(Messenger to, int what, String text) {
        printed.add(text);
        PlugPagPrintResult r = new PlugPagPrintResult(RET_OK, null, ERROR_CODE_OK, text.split("\n").length);
        send(to, what, PP_PRINT_RESULT, r);
        return r;
    }

    private void event(Messenger to, int what, int code, String text) {
        send(to, what, PP_EVENT, new PlugPagEventData(code, text));
    }

    private void reply(Messenger to, int what, Serializable result) {
        send(to, what, PP_RESULT, result);
    }

    private void refuse(Messenger to, int what, String message, int code) {
        Bundle b = new Bundle();
        b.putString(PP_ERROR_MESSAGE, message);
        b.putString(PP_ERROR_CODE, code(code));
        deliver(to, what, b);
    }

    private void send(Messenger to, int what, String key, Serializable value) {
        Bundle b = new Bundle();
        b.putSerializable(key, value);
        deliver(to, what, b);
    }

    private void deliver(Messenger to, int what, Bundle data) {
        if (to == null) return;
        Message m = Message.obtain(null, what);
        m.setData(data);
        try {
            to.send(m);
        } catch (RemoteException e) {
            // the caller is gone
        }
    }

    private static <T> T req(Bundle in, Class<T> type) {
        return type.cast(in.getSerializable(requestKey(type)));
    }

    private static boolean paymentType(int type) {
        return type == TYPE_CREDITO || type == TYPE_DEBITO || type == TYPE_VOUCHER || type == TYPE_PIX;
    }

    private static String typeName(int type) {
        return type == TYPE_CREDITO ? "CREDITO" : type == TYPE_DEBITO ? "DEBITO" : type == TYPE_VOUCHER ? "VOUCHER" : "PIX";
    }

    private static String code(int result) {
        return "PP" + Math.abs(result);
    }

    private static PlugPagInitializationResult initError(int result, String message) {
        return new PlugPagInitializationResult(result, code(result), message);
    }

    private static PlugPagTransactionResult txnError(int result, String message) {
        return new PlugPagTransactionResult(message, code(result), null, null, null, null, null, null, null, result);
    }

    private static PlugPagNFCResult nfcOk(byte[] data) {
        return new PlugPagNFCResult(NFC_RET_OK, null, null, data);
    }

    private static PlugPagNFCResult nfcError(String message) {
        return new PlugPagNFCResult(NFC_RET_ERROR, message, code(INVALID_PARAMETER), null);
    }

    private static int int32(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static String money(int cents) {
        return String.format(Locale.ROOT, "R$ %d,%02d", cents / 100, cents % 100);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format(Locale.ROOT, "%02X", x));
        return s.toString();
    }
}
