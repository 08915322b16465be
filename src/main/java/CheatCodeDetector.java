/**
 * Watches key presses for a secret sequence. Once the whole sequence has arrived, it arms and
 * reads digit keys 17 to 26 as cheat code input, checked against the session's cheat table. A
 * completed code toggles its entry: an enabled entry is disabled, and otherwise it is enabled with
 * a number read from the trailing digits. The ticker, whose target is this detector, is registered
 * while input is in progress and unregistered on reset. onValueChanged adds each value to the idle
 * time and resets at 3000. Sequence progress and code digits share keyBuffer's count.
 */
public final class CheatCodeDetector extends ValueListener {
    /**
     * Zeroed by each accepted key and grown by onValueChanged.
     */
    private int idleTime;
    private boolean armed;
    private TargetForwarder ticker;
    public int[] secretSequence;
    /**
     * Holds at most 13 digit keys while armed.
     */
    private int[] keyBuffer;
    private int bufferCount;
    public int sequenceLength;

    public final boolean onKey(int key, boolean held) {
        boolean result = false;

        if (held) {
            // Held keys are ignored and return false.
            return result;
        }

        if (armed) {
            // cheat code input mode
            idleTime = 0;

            // stays true while no code starts with the entered digits
            boolean noPrefixMatch = true;
            matching: {
                // Non-digit keys skip the table scan, leaving noPrefixMatch true, so they clear
                // the input.
                if (key >= 17 && key <= 26) {
                    keyBuffer[bufferCount++] = key;
                    ClueSession session = (ClueSession) clue.appState.session;
                    CheatTable codes = session.state.cheatTable;

                    // Scans all 19 table slots and skips empty ones.
                    for (int i = 0; i < 19; i++) {
                        TileState code = codes.entries[i];
                        if (code == null) continue;

                        // check if current buffer is prefix of code
                        int[] seq = keyBuffer;
                        int seqLen = bufferCount;
                        int[] codeData = code.values;
                        int codeLen = code.size;
                        int codeIndex = code.index;

                        boolean isPrefix = true;
                        boolean isComplete = false;

                        // Only the shared length is compared; digits past codeLen are the code's
                        // number and aren't checked.
                        int minLen = MathUtil.min(seqLen, codeLen);

                        for (int j = 0; j < minLen; j++) {
                            if (seq[j] != codeData[j]) {
                                isPrefix = false;
                                break;
                            }
                        }

                        if (isPrefix) {
                            // Complete once the buffer holds the code plus codeIndex extra digits:
                            // codeLen 4 and codeIndex 2 need 6 keys.
                            if (seqLen == codeLen + codeIndex) {
                                isComplete = true;
                            } else {
                                // A shorter buffer that still matches keeps the input alive.
                                noPrefixMatch = false;
                            }
                        }

                        if (isComplete) {
                            // matched cheat code
                            if (code.enabled) {
                                code.disable();
                            } else {
                                // decode key indices to integer (digits 0-9 -> keys 17-26)
                                int[] digits = keyBuffer;
                                int digitCount = bufferCount;
                                int value = 0;

                                // Reads the last codeIndex keys, most significant first: keys 18
                                // then 20 give 1 and 3, so the value is 13. A codeIndex of 0 gives
                                // 0.
                                for (int d = codeIndex - 1; d >= 0; d--) {
                                    int k = digits[digitCount - 1 - d];
                                    int digit = (k >= 17 && k <= 26) ? (k - 17) : -1;
                                    value = value * 10 + digit;
                                }

                                code.enable(value);
                            }
                            // Any completed code disarms and clears the buffer.
                            resetDetector();
                            break matching;
                        }
                    }
                }

                if (noPrefixMatch) {
                    // no code can still match, clear buffer
                    resetDetector();
                }
            }
            // While armed, every key that isn't held is consumed and returns true.
            result = true;
        } else if (secretSequence != null && key == secretSequence[bufferCount++]) {
            // waiting for secret sequence
            idleTime = 0;
            // The post-increment in the test has already moved bufferCount past the matched key.
            ticker.register();

            // The full sequence arms the detector, and the buffer is reused from 0 for digits.
            if (bufferCount == sequenceLength) {
                armed = true;
                bufferCount = 0;
                idleTime = 0;
            }
        } else {
            // reset
            bufferCount = 0;
            // The failed test also incremented bufferCount, which is why it is cleared above.
            ticker.unregister();
        }

        return result;
    }

    private void resetDetector() {
        if (armed) {
            armed = false;
        }
        bufferCount = 0;
        ticker.unregister();
    }

    public final void onValueChanged(int value) {
        idleTime += value;
        if (idleTime >= 3000) {
            // reset after the idle timeout
            resetDetector();
        }
    }

    public CheatCodeDetector() {
        secretSequence = null;
        keyBuffer = null;
        ticker = new TargetForwarder();
        ticker.target = this;
        keyBuffer = new int[13];
    }
}
