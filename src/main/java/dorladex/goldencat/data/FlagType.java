/*
 * Wraps an int bit mask: set, reset and toggle change the bits given in inValue, and has is true
 * only when every one of those bits is set.
 */
package dorladex.goldencat.data;

public final class FlagType {
	int mData = 0;

	public FlagType(int inValue) {
		mData = inValue;
	}

	public int toInt() {
		return mData;
	}

	public void set(int inValue, boolean inSet) {
		if(inSet) {
			set(inValue);
		} else {
			reset(inValue);
		}
	}
	
	public void set(int inValue) {
		mData |= inValue;
	}

	public void reset(int inValue) {
		mData &= (~inValue);
	}

	public void toggle(int inValue) {
		mData ^= inValue;
	}

	public boolean has(int inValue) {
		return (mData & inValue) == inValue;
	}
}
