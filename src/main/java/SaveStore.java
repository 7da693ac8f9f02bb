import javax.microedition.rms.RecordStore;

/**
 * The saved progress in one record store. The records keep the order loadSaveData writes them
 * in on the first run: first, unlocked levels, 50 level statuses, 50 level scores, coins.
 * Each record holds one number as text.
 */
final class SaveStore {

    // Record ids start at 1 in a new store
    private static final int UNLOCKED = 2;
    private static final int STATUS = 3;
    private static final int SCORE = STATUS + 50;
    private static final int COINS = SCORE + 50;

    private RecordStore store;

    SaveStore() {
        try {
            store = RecordStore.openRecordStore("save", true);
        } catch (Exception e) {
        }
    }

    int size() {
        try {
            return store.getNumRecords();
        } catch (Exception e) {
            return 0;
        }
    }

    void putFirst(String value) {
        add(value);
    }

    void putUnlocked(String value) {
        add(value);
    }

    void putCoins(String value) {
        add(value);
    }

    void putLevelStatus(int[] value) {
        add(String.valueOf(value[0]));
    }

    void putLevelScore(int[] value) {
        add(String.valueOf(value[0]));
    }

    int getLevelStatus(int i) {
        return read(STATUS + i);
    }

    int getLevelScore(int i) {
        return read(SCORE + i);
    }

    int getUnlocked() {
        return read(UNLOCKED);
    }

    int getCoins() {
        return read(COINS);
    }

    /**
     * Writes the canvas's progress back over the records loadSaveData reads.
     */
    void save(GameCanvas canvas) {
        write(UNLOCKED, canvas.unlockedLevels);
        write(COINS, canvas.coins);
        for (int i = 0; i < 50; i++) {
            write(STATUS + i, canvas.levelStatus[i]);
            write(SCORE + i, canvas.levelScores[i]);
        }
    }

    private void add(String value) {
        try {
            byte[] data = value.getBytes();
            store.addRecord(data, 0, data.length);
        } catch (Exception e) {
        }
    }

    private int read(int id) {
        try {
            return Integer.parseInt(new String(store.getRecord(id)));
        } catch (Exception e) {
            return 0;
        }
    }

    private void write(int id, int value) {
        try {
            byte[] data = String.valueOf(value).getBytes();
            store.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
        }
    }
}
