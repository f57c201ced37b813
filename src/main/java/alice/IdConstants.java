/*
 * Holds two fixed groups of integer ids as public constant arrays, five in the first and four in
 * the second.
 */
package alice;

public final class IdConstants {
	public static final class IdGroups {
		public final static int[] firstGroupIds = new int[] { 2130771968,
				2130771969,
				2130771970,
				2130771971,
				2130771972,
		};

		public final static int[] secondGroupIds = new int[] { 2130771973,
				2130771974,
				2130771975,
				2130771976,
		};
	}

}
