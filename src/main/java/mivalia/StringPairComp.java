package mivalia;

import sqlUtility.StringPair;

/**
 * A pair of an equi-join (key column, matching column), equal to any pair of the same two
 * names, so a list of pairs can refuse duplicates with contains().
 */
public final class StringPairComp extends StringPair {

	public StringPairComp(String first, String second) {
		super(first, second);
	}

	public boolean equals(Object o) {
		if (!(o instanceof StringPairComp))
			return false;
		StringPairComp p = (StringPairComp) o;
		return first.equals(p.first) && second.equals(p.second);
	}

	public int hashCode() {
		return first.hashCode() * 31 + second.hashCode();
	}
}
