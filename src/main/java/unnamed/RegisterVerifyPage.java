/*
 * Verifies a phone number and communication password with the server and, on success, returns to
 * the account selection screen. update builds a three-field form prefilled from
 * AccountStore.register. When the page is built with the boolean constructor, update validates the
 * fields and sends at once. onResponse routes replies by request code: 0 checks the verification
 * answer and stores the derived key, 1 stores the account rows and requests code 2, 2 builds
 * AppState.accountTypes, and 3 answers the menu's resend request. Success sets finished, and
 * paintForeground performs the navigation on the next paint, closing the message page and this
 * page.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RegisterVerifyPage extends BasePage {
    private ClockTitleBar titleBar;
    private SoftKeyBar softKeyBar;
    private InputForm form;
    /**
     * Holds a field type per form row; type 3 marks a row whose value is a String array of options
     * chosen through form.selections, and the other rows hold plain strings.
     */
    private int[] typesBuf;
    private Object[] fieldValues;
    /**
     * Holds the client random bytes from the last verify request. onResponse needs the same bytes
     * to rebuild the key, so a new request sent before a reply replaces them.
     */
    private byte[] nonce;
    private MessagePage messagePage;
    private boolean autoSubmit = false;
    /**
     * Set when event 1011 opens a selection page; paintOverlay copies its result into the selected
     * field once and then clears it.
     */
    private ListSelectPage listPage;
    private String[] menuItems = {"注册验证", "重取验证"};
    private PopupMenu optionMenu;
    /**
     * Set by onResponse on success and consumed by paintForeground, which does the navigation.
     */
    private boolean finished;

    public RegisterVerifyPage() {
        super(3001);
    }

    /**
     * The argument is ignored; this constructor only turns on autoSubmit.
     */
    public RegisterVerifyPage(boolean b) {
        super(3001);
        this.autoSubmit = true;
    }

    public final void update()
    {
        AppState.verifyState = 0;
        this.titleBar = new ClockTitleBar(AppState.homeScreen, "验证通信密码", false);
        super.addWidget(this.titleBar);
        this.softKeyBar = new SoftKeyBar(1000, AppState.marketScreen, "菜单", "取消");
        super.addWidget(this.softKeyBar);
        String[] labels = new String[]{"手机号码", "验证码", "当前状态"};
        this.typesBuf = new int[labels.length];
        this.fieldValues = new Object[labels.length];
        this.typesBuf[0] = 0;
        this.typesBuf[1] = 1;
        this.typesBuf[2] = 0;
        // The register array may hold fewer than two entries, so each field is filled only if its
        // entry exists; a missing one reads as empty through getFieldText.
        if(AccountStore.register.length > 0) {
            this.fieldValues[0] = AccountStore.register[0];
        }

        if(AccountStore.register.length > 1) {
            this.fieldValues[1] = AccountStore.register[1];
        }

        this.form = new InputForm(this, labels, this.typesBuf, this.fieldValues, 1000);
        super.showWidget(this.form);
        super.addPopup(this.form);
        // Field 2 only shows status text written by this page, so the user cannot edit it.
        this.form.readOnly[2] = true;
        this.optionMenu = new PopupMenu(this, 3063, 3000);
        this.optionMenu.setSelectedIndex(0);
        this.optionMenu.setItems(this.menuItems, false);
        super.subPage = new LoadingBar();
        super.addWidget(super.subPage);
        // Runs the same checks as validateAndSubmit, but without copying the values into
        // TradeTables.accountPair.
        if(this.autoSubmit) {
            String phone = "";
            String password = "";
            if(this.autoSubmit) {
                phone = this.getFieldText(0);
                password = this.getFieldText(1);
            }

            if(phone.length() == 0 || password.length() == 0) {
                this.messagePage = new MessagePage("　　手机号码、通信密码都必须填写。");
                this.messagePage.markLoaded(true);
                navigator.setScreen(this.messagePage);
                return;
            }

            // Length is checked only after both fields are non-empty; for example, a 10-digit
            // number gets the 11-digit message.
            if(phone.length() != 11) {
                this.messagePage = new MessagePage("　　手机号码须为 11 位。");
                this.messagePage.markLoaded(true);
                navigator.setScreen(this.messagePage);
                return;
            }

            TradeTables.reset();
            this.sendVerifyRequest();
        } else {
            this.fieldValues[2] = "请输入验证码";
        }

    }

    /**
     * Builds the verify body in this order: the derived key of TradeTables.configCode with 20
     * requested, an int 0, the derived key of the phone field, the 16-byte nonce and a masked id.
     * It sends the body as file type 13 with request value 20000 and code 0.
     */
    private void sendVerifyRequest() {
        super.subPage.stop();
        super.subPage.start();
        super.addPopup(super.subPage);
        this.nonce = RecordFile.randomBytes(16);
        DataBuffer buffer;
        (buffer = new DataBuffer()).writeBytes(RecordFile.deriveKey(TradeTables.configCode, 20));
        buffer.writeInt(0);
        buffer.writeBytes(RecordFile.deriveKey(this.getFieldText(0), 20));
        buffer.writeBytes(this.nonce);
        int id = RecordFile.nextId();
        int maskedId;
        try {
            // split the id into little-endian bytes and replace zero bytes with 1
            byte[] bytes = new byte[4];
            bytes[0] = (byte)(255 & id);
            bytes[1] = (byte)((65280 & id) >> 8);
            bytes[2] = (byte)((16711680 & id) >> 16);
            // The shift keeps the sign, but the cast keeps only the low 8 bits, so the byte is
            // still the top byte of id.
            bytes[3] = (byte)((~16777215 & id) >> 24);

            // For example, id 0x00120034 splits into 0x34, 0x00, 0x12, 0x00, and it becomes
            // 0x01120134 once the two zero bytes are raised to 1.
            for(int i = 0; i < bytes.length; ++i) {
                if(bytes[i] == 0) {
                    bytes[i] = 1;
                }
            }

            // Each byte is masked with 255 before shifting, so a negative byte does not
            // sign-extend into the higher positions.
            maskedId = (bytes[0] & 255) | (bytes[1] & 255) << 8 | (bytes[2] & 255) << 16 | (bytes[3] & 255) << 24;
        } catch(Exception e) {
            // If anything in the block throws, a fixed fallback value is sent instead.
            maskedId = 2139062143;
        }

        buffer.writeInt(maskedId);
        RecordFile[] files = new RecordFile[]{new RecordFile(13, buffer.toByteArray())};
        // Code 0 routes the reply to the verification branch of onResponse.
        this.sendRequestWithCode(new Request(files, 20000, this.requestHandler), 0);
        this.fieldValues[2] = "验证中……";
    }

    /**
     * Returns an empty string for null. For type 3 it returns the option at the form's current
     * selection, or an empty string if there are no options. Otherwise it returns the stored
     * string.
     */
    private String getFieldText(int index) {
        if(this.fieldValues[index] == null) {
            return "";
        } else {
            if(this.typesBuf[index] == 3) {
                String[] options;
                if((options = (String[])this.fieldValues[index]).length == 0) {
                    return "";
                } else {
                    return options[this.form.selections[index]];
                }
            } else {
                return (String)this.fieldValues[index];
            }
        }
    }

    /**
     * Rejects any text longer than 11 characters by returning null; for example, a 12-character
     * entry yields null.
     */
    public final String decorateTitle(int index, String text) {
        if(text.length() > 11) {
            return null;
        } else {
            return text;
        }
    }

    public final void paintOverlay(Graphics g) {
        if(this.listPage != null) {
            // Copies the selection result into the selected field on the next overlay paint, then
            // drops the page so the copy happens once.
            this.fieldValues[this.form.selected] = this.listPage.result;
            this.listPage = null;
        }

        super.paintOverlay(g);
    }

    public final void paintForeground(Graphics g) {
        super.paintForeground(g);
        // The flag is cleared first, so the navigation runs once per success.
        if(this.finished) {
            this.finished = false;
            navigator.removeScreen(this.messagePage, true);
            navigator.removeScreen(this, true);
            navigator.setScreen(new AccountSelectScreen());
        }

    }

    public final void onResponse(Response response) {
        super.onResponse(response);
        super.subPage.stop();
        super.removePopup(super.subPage);
        RecordFile[] sections;
        if((sections = response.getSections()) == null) {
            this.messagePage = new MessagePage("　　连接失败，请重试。");
            this.messagePage.markLoaded(true);
            navigator.setScreen(this.messagePage);
        } else {
            int code;
            if(AppState.frame == 1) {
                code = SocketManager.getRequestCode();
            } else {
                code = RequestQueue.getRequestCode();
            }

            int count;
            if(code == 0) {
                // The code 0 reply is read in order: a boolean, 16 bytes of server nonce, 16 mixed
                // bytes and an int key id; the error document after them is read only when the
                // reply is not accepted.
                DataBuffer buffer = new DataBuffer(sections[0].getPayload());
                boolean accepted = buffer.readBoolean();
                byte[] serverNonce = buffer.readBytes(16);
                byte[] mixed = buffer.readBytes(16);
                int keyId = buffer.readInt();
                if(accepted) {
                    byte[] passwordBytes = this.getFieldText(1).getBytes();
                    // The key material is the server nonce, the password bytes and this page's
                    // nonce, in that order, hashed by Digest.hash.
                    byte[] material = new byte[serverNonce.length + passwordBytes.length + this.nonce.length];
                    System.arraycopy(serverNonce, 0, material, 0, serverNonce.length);
                    System.arraycopy(passwordBytes, 0, material, serverNonce.length, passwordBytes.length);
                    System.arraycopy(this.nonce, 0, material, serverNonce.length + passwordBytes.length, this.nonce.length);
                    byte[] key = Digest.hash(material);
                    // The answer is accepted only if mixing the server's 16 mixed bytes with the
                    // key gives back the server nonce.
                    if(RecordFile.bytesEqual(serverNonce, ByteMixer.mix(mixed, key))) {
                        RecordFile.setKey(key, keyId);
                        String phone = this.getFieldText(0);
                        String password = this.getFieldText(1);
                        // The register pair is rewritten and saved under record 19 only when it is
                        // missing or differs from what was typed.
                        if(AccountStore.register.length != 2 || !AccountStore.register[0].equals(phone) || !AccountStore.register[1].equals(password)) {
                            AccountStore.register = new String[]{phone, password};
                            AccountStore.saveRecord(19);
                        }

                        this.finished = true;
                    } else {
                        this.fieldValues[2] = "验证失败";
                        this.messagePage = new MessagePage("　　通信密码错误。");
                        this.messagePage.markLoaded(true);
                        navigator.setScreen(this.messagePage);
                    }
                } else {
                    this.fieldValues[2] = "验证失败";
                    // 1 + 16 + 16 + 4 = 37 bytes have already been read, so the rest of the
                    // payload is the error document.
                    TableDocument errorDoc = TableDocument.fromBytes(buffer.readBytes(sections[0].getPayload().length - 37));
                    this.messagePage = new MessagePage(new StringBuffer().append("　　验证失败。").append(errorDoc.getError()).toString());
                    this.messagePage.markLoaded(true);
                    navigator.setScreen(this.messagePage);
                }

            } else if(code == 1) {
                // The loading bar is stopped here and restarted below for the code 2 request.
                super.subPage.stop();
                super.removePopup(super.subPage);
                TableDocument doc;
                if(!(doc = TableDocument.fromBytes(sections[0].getPayload())).isOk()) {
                    this.fieldValues[2] = "验证失败";
                    this.messagePage = new MessagePage(new StringBuffer().append("　　验证失败。").append(doc.getError()).toString());
                    this.messagePage.markLoaded(true);
                    navigator.setScreen(this.messagePage);
                } else {
                    count = doc.getRowCount();
                    String[][] rows = new String[count][3];

                    // Each account row holds key 1021, key 1016 and key 1005; when 1016 is missing
                    // or blank, the 1019 value takes its place in column 1, which
                    // AccountDeletePage masks and shows.
                    for(int i = 0; i < count; i++) {
                        rows[i][0] = doc.getRowValue(i, "1021");
                        rows[i][1] = doc.getRowValue(i, "1016");
                        rows[i][2] = doc.getRowValue(i, "1005");
                        if(rows[i][1] == null || rows[i][1].trim().length() == 0) {
                            rows[i][1] = doc.getRowValue(i, "1019");
                        }
                    }

                    // Replaces the whole account list and saves it under record 25 before asking
                    // for the types.
                    AccountStore.accounts = rows;
                    AccountStore.saveRecord(25);
                    super.subPage.stop();
                    super.subPage.start();
                    super.addPopup(super.subPage);
                    // Cleared here so that a code 2 reply with no rows leaves it null.
                    AppState.accountTypes = null;
                    TableDocument request = (new TableDocument("12010")).put("1205", "7").put("1208", "0");
                    RecordFile[] files = new RecordFile[]{new RecordFile(request.toBytes())};
                    this.sendRequestWithCode(new Request(files, 21000, this.requestHandler), 2);
                }
            } else if(code == 2) {
                TableDocument doc;
                // The code 2 reply is decoded without an isOk check; each row's key 1021 becomes
                // one type entry.
                String[] types = new String[count = (doc = TableDocument.fromBytes(sections[0].getPayload())).getRowCount()];

                for(int i = 0; i < count; ++i) {
                    types[i] = doc.getRowValue(i, "1021");
                }

                // An empty type list leaves accountTypes null, as set in the code 1 step.
                if(types.length > 0) {
                    AppState.accountTypes = TradeTables.buildAccountTable(types);
                }

                ArrayPrinter.printArray(AppState.accountTypes, "Globe.accountTypes");
                this.finished = true;
            } else if(code == 3) {
                TableDocument doc;
                if(!(doc = TableDocument.fromBytes(sections[0].getPayload())).isOk()) {
                    this.messagePage = new MessagePage(doc.getError());
                    this.messagePage.markLoaded(true);
                    navigator.setScreen(this.messagePage);
                    // A failed resend also passes null to TradeTables.setParams.
                    TradeTables.setParams((TableDocument)null);
                } else {
                    String phone = this.getFieldText(0);
                    String password = this.getFieldText(1);
                    // On a successful resend, the typed pair becomes the register pair and is
                    // saved under record 19.
                    AccountStore.register = null;
                    AccountStore.register = new String[]{phone, password};
                    AccountStore.saveRecord(19);
                    this.messagePage = new MessagePage("注册成功,请查收短信验证码");
                    this.messagePage.markLoaded(true);
                    this.messagePage.setButtonTexts("", "返回");
                    navigator.setScreen(this.messagePage);
                }
            }

        }
    }

    /**
     * Copies both fields into TradeTables.accountPair before any check, so the pair holds the
     * typed values even when validation fails.
     */
    private void validateAndSubmit() {
        String phone = TradeTables.accountPair[0] = this.getFieldText(0);
        String password = TradeTables.accountPair[1] = this.getFieldText(1);
        if(phone.length() != 0 && password.length() != 0) {
            if(phone.length() != 11) {
                this.messagePage = new MessagePage("　　手机号码须为 11 位。");
                this.messagePage.markLoaded(true);
                navigator.setScreen(this.messagePage);
            } else {
                TradeTables.reset();
                this.sendVerifyRequest();
            }
        } else {
            this.messagePage = new MessagePage("　　手机号码、通信密码都必须填写。");
            this.messagePage.markLoaded(true);
            navigator.setScreen(this.messagePage);
        }
    }

    public final void post(ArrayPrinter event) {
        // 1007 opens the option menu, 1006 submits directly, 1008 closes this page, 1011 opens a
        // list selection, and 3000 acts on the menu's choice.
        if(event.getCode() == 1007) {
            navigator.setScreen(this.optionMenu);
        } else if(event.getCode() == 1006) {
            this.validateAndSubmit();
        } else if(event.getCode() == 1008) {
            navigator.removeScreen(this, true);
        } else if(event.getCode() == 1011) {
            this.listPage = null;
            this.listPage = new ListSelectPage(0);
            navigator.setScreen(this.listPage);
        } else if(event.getCode() == 3000) {
            String selected;
            if((selected = this.optionMenu.getSelectedItem()).equals("注册验证")) {
                this.validateAndSubmit();
            } else if(selected.equals("重取验证")) {
                super.subPage.stop();
                super.subPage.start();
                super.addPopup(super.subPage);
                TableDocument request = (new TableDocument("13028")).put("2002", this.getFieldText(0));
                RecordFile[] files = new RecordFile[]{new RecordFile(15, request.toBytes())};
                this.sendRequestWithCode(new Request(files, 20000, this.requestHandler), 3);
            }
        }

    }
}
