/*
 * Keeps a state from 0 to 11 that summarizes recent literal, match and repeat events. States below
 * 7 count as literal. Each update method maps the current state to the next one.
 */
package unnamed;

public final class ParseState {
	private static final int NONMATCH_LIMIT = 7;
	private static final int SHORT_REP_STATE = 9;
	private static final int LONG_REP_STATE = 8;
	private static final int REP_STATE = 10;
	private static final int SHORTREP_LIT_STATE = 11;
	private static final int LIT_STATE_MAX = 7;
	private static final int MATCH_SHIFT = 3;
	private static final int INITIAL_STATE = 0;
	static final int STATE_COUNT = 12;
	private int state;

	public int getState() {
		return state;
	}

	public void reset() {
		state = INITIAL_STATE;
	}

	void copyFrom(ParseState other) {
		state = other.state;
	}

	public boolean isLiteral() {
		return state < LIT_STATE_MAX;
	}

	public void updateAfterLiteral() {
		// States 0 to 3 become 0, states 4 to 9 drop by 3, and states 10 and 11 drop by 6. For
		// example, 10 becomes 4 and 8 becomes 5.
		if (state <= MATCH_SHIFT) {
			state = 0;
		} else if (state <= LIT_STATE_MAX + MATCH_SHIFT - 1)
			state -= MATCH_SHIFT;
		else
			state -= 6;
	}

	public void updateAfterMatch() {
		// The next state depends only on whether the previous state was literal. This holds for
		// the two repeat updates below as well.
		state = state < NONMATCH_LIMIT ? NONMATCH_LIMIT : REP_STATE;
	}

	public void updateAfterShortRep() {
		state = state < NONMATCH_LIMIT ? SHORT_REP_STATE : SHORTREP_LIT_STATE;
	}

	public void updateAfterLongRep() {
		state = state < NONMATCH_LIMIT ? LONG_REP_STATE : SHORTREP_LIT_STATE;
	}
}
