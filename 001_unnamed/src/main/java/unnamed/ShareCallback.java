package unnamed;

/**
 * Where the keyboard's panels send what the user picks: a key code, text to commit, or a file to
 * share into the editor.
 */
public interface ShareCallback {

    ShareCallback NONE = new ShareCallback() {
        @Override
        public void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat) {
        }

        @Override
        public void commitText(String text) {
        }

        @Override
        public void onShareFile(String path) {
        }
    };

    void onCodeInput(int primaryCode, int x, int y, boolean isKeyRepeat);

    void commitText(String text);

    void onShareFile(String path);
}
