/*
 * A fixed set of NumericCode instances, each wrapping one integer. The private constructor means
 * the constants declared here are the only instances that can exist, so two codes can be compared
 * by reference.
 */
package com.welvetix.codes;

public final class NumericCode {
	/**
	 * Only VALUE_0, VALUE_1, VALUE_2, VALUE_10, VALUE_15, VALUE_31, VALUE_33 and VALUE_34 are
	 * public and final, so these are the only ones code outside this class can name.
	 */
	public static final NumericCode VALUE_0 = new NumericCode(0);
	public static final NumericCode VALUE_1 = new NumericCode(1);
	public static final NumericCode VALUE_2 = new NumericCode(2);

	/**
	 * The private static fields are not final and can be reached only from inside this class.
	 * Making one public is needed before any other class can use it.
	 */
	private static NumericCode VALUE_4 = new NumericCode(4);
	private static NumericCode VALUE_5 = new NumericCode(5);
	private static NumericCode VALUE_6 = new NumericCode(6);
	private static NumericCode VALUE_7 = new NumericCode(7);
	private static NumericCode VALUE_8 = new NumericCode(8);
	
	public static final NumericCode VALUE_10 = new NumericCode(10);

	private static NumericCode VALUE_11 = new NumericCode(11);
	private static NumericCode VALUE_12 = new NumericCode(12);
	private static NumericCode VALUE_13 = new NumericCode(13);
	private static NumericCode VALUE_14 = new NumericCode(14);
	public static final NumericCode VALUE_15 = new NumericCode(15);
	private static NumericCode VALUE_16 = new NumericCode(16);
	private static NumericCode VALUE_17 = new NumericCode(17);
	private static NumericCode VALUE_18 = new NumericCode(18);
	
	private static NumericCode VALUE_20 = new NumericCode(20);
	private static NumericCode VALUE_21 = new NumericCode(21);
	private static NumericCode VALUE_22 = new NumericCode(22);

	private static NumericCode VALUE_30 = new NumericCode(30);
	public static final NumericCode VALUE_31 = new NumericCode(31);

	private static NumericCode VALUE_32 = new NumericCode(32);
	public static final NumericCode VALUE_33 = new NumericCode(33);
	public static final NumericCode VALUE_34 = new NumericCode(34);
	
	private static NumericCode VALUE_40 = new NumericCode(40);
	private static NumericCode VALUE_41 = new NumericCode(41);
	private static NumericCode VALUE_42 = new NumericCode(42);
	private static NumericCode VALUE_43 = new NumericCode(43);
	private static NumericCode VALUE_44 = new NumericCode(44);
	
	private static NumericCode VALUE_50 = new NumericCode(50);
	private static NumericCode VALUE_51 = new NumericCode(51);
	private static NumericCode VALUE_52 = new NumericCode(52);
	
	private static NumericCode VALUE_60 = new NumericCode(60);
	private static NumericCode VALUE_61 = new NumericCode(61);
	private static NumericCode VALUE_62 = new NumericCode(62);
	private static NumericCode VALUE_63 = new NumericCode(63);
	private static NumericCode VALUE_64 = new NumericCode(64);
	private static NumericCode VALUE_65 = new NumericCode(65);
	private static NumericCode VALUE_66 = new NumericCode(66);
	private static NumericCode VALUE_67 = new NumericCode(67);
	private static NumericCode VALUE_68 = new NumericCode(68);
	private static NumericCode VALUE_69 = new NumericCode(69);

	private static NumericCode VALUE_70 = new NumericCode(70);
	private static NumericCode VALUE_71 = new NumericCode(71);
	private static NumericCode VALUE_72 = new NumericCode(72);
	private static NumericCode VALUE_73 = new NumericCode(73);
	private static NumericCode VALUE_74 = new NumericCode(74);
	private static NumericCode VALUE_75 = new NumericCode(75);
	private static NumericCode VALUE_76 = new NumericCode(76);
	private static NumericCode VALUE_80 = new NumericCode(80);
	private static NumericCode VALUE_81 = new NumericCode(81);
	private static NumericCode VALUE_82 = new NumericCode(82);
	private static NumericCode VALUE_83 = new NumericCode(83);
	private static NumericCode VALUE_84 = new NumericCode(84);
	private static NumericCode VALUE_85 = new NumericCode(85);
	/**
	 * Holds the integer passed to the constructor. Callers read it directly because there is no
	 * getter.
	 */
	public int value;
	/**
	 * Private, so new codes are added only as static fields in this class.
	 */
	private NumericCode(int value) {
		this.value = value;
	}

}
