/**
 * Represents playing cards as the numbers 1 to 52, each held by exactly one shared instance. The
 * private constructor runs only for the 52 static fields. fromValue maps a number to its shared
 * object, so two lookups of the same number return the identical instance. Any number outside 1 to
 * 52 resolves to the instance holding 39.
 */
public final class Card {
	/**
	 * The number given at construction; for every shared instance it lies between 1 and 52.
	 */
	public int value;

	/**
	 * Built once when the class loads. fromValue hands out these objects instead of new ones, so
	 * cards obtained through it can be compared by reference.
	 */
	public static Card CARD_1=new Card(1);
	public static Card CARD_2=new Card(2);
	public static Card CARD_3=new Card(3);
	public static Card CARD_4=new Card(4);
	public static Card CARD_5=new Card(5);
	public static Card CARD_6=new Card(6);
	public static Card CARD_7=new Card(7);
	public static Card CARD_8=new Card(8);
	public static Card CARD_9=new Card(9);
	public static Card CARD_10=new Card(10);
	public static Card CARD_11=new Card(11);
	public static Card CARD_12=new Card(12);
	public static Card CARD_13=new Card(13);
	public static Card CARD_14=new Card(14);
	public static Card CARD_15=new Card(15);
	public static Card CARD_16=new Card(16);
	public static Card CARD_17=new Card(17);
	public static Card CARD_18=new Card(18);
	public static Card CARD_19=new Card(19);
	public static Card CARD_20=new Card(20);
	public static Card CARD_21=new Card(21);
	public static Card CARD_22=new Card(22);
	public static Card CARD_23=new Card(23);
	public static Card CARD_24=new Card(24);
	public static Card CARD_25=new Card(25);
	public static Card CARD_26=new Card(26);
	public static Card CARD_27=new Card(27);
	public static Card CARD_28=new Card(28);
	public static Card CARD_29=new Card(29);
	public static Card CARD_30=new Card(30);
	public static Card CARD_31=new Card(31);
	public static Card CARD_32=new Card(32);
	public static Card CARD_33=new Card(33);
	public static Card CARD_34=new Card(34);
	public static Card CARD_35=new Card(35);
	public static Card CARD_36=new Card(36);

	public static Card CARD_37=new Card(37);
	public static Card CARD_38=new Card(38);
	public static Card CARD_39=new Card(39);
	public static Card CARD_40=new Card(40);
	public static Card CARD_41=new Card(41);

	public static Card CARD_42=new Card(42);
	public static Card CARD_43=new Card(43);
	public static Card CARD_44=new Card(44);

	public static Card CARD_45=new Card(45);
	public static Card CARD_46=new Card(46);
	public static Card CARD_47=new Card(47);
	public static Card CARD_48=new Card(48);

	public static Card CARD_49=new Card(49);
	public static Card CARD_50=new Card(50);
	public static Card CARD_51=new Card(51);
	public static Card CARD_52=new Card(52);


	/**
	 * Private, so no instance exists besides the 52 static fields.
	 */
	private Card(int value) {
		this.value=value;
	}

	/**
	 * Checks the number against each case in turn: 1 to 26 first, then 40 to 52, then 27 to 38.
	 * The order does not change the result, because each case matches one number only. For
	 * example, fromValue(30) fails all tests for 1 to 26 and 40 to 52, then returns CARD_30. Zero,
	 * negative numbers and numbers above 52 match no test.
	 */
	public static Card fromValue(int value) {
		if(value==1) return CARD_1;
		if(value==2) return CARD_2;
		if(value==3) return CARD_3;
		if(value==4) return CARD_4;
		if(value==5) return CARD_5;
		if(value==6) return CARD_6;
		if(value==7) return CARD_7;
		if(value==8) return CARD_8;
		if(value==9) return CARD_9;
		if(value==10) return CARD_10;
		if(value==11) return CARD_11;
		if(value==12) return CARD_12;
		if(value==13) return CARD_13;
		if(value==14) return CARD_14;
		if(value==15) return CARD_15;
		if(value==16) return CARD_16;
		if(value==17) return CARD_17;
		if(value==18) return CARD_18;
		if(value==19) return CARD_19;
		if(value==20) return CARD_20;
		if(value==21) return CARD_21;
		if(value==22) return CARD_22;
		if(value==23) return CARD_23;
		if(value==24) return CARD_24;
		if(value==25) return CARD_25;
		if(value==26) return CARD_26;
		if(value==40) return CARD_40;
		if(value==41) return CARD_41;
		if(value==42) return CARD_42;
		if(value==43) return CARD_43;
		if(value==44) return CARD_44;
		if(value==45) return CARD_45;
		if(value==46) return CARD_46;
		if(value==47) return CARD_47;
		if(value==48) return CARD_48;
		if(value==49) return CARD_49;
		if(value==50) return CARD_50;
		if(value==51) return CARD_51;
		if(value==52) return CARD_52;
		if(value==27) return CARD_27;
		if(value==28) return CARD_28;
		if(value==29) return CARD_29;
		if(value==30) return CARD_30;
		if(value==31) return CARD_31;
		if(value==32) return CARD_32;
		if(value==33) return CARD_33;
		if(value==34) return CARD_34;
		if(value==35) return CARD_35;
		if(value==36) return CARD_36;
		if(value==37) return CARD_37;
		if(value==38) return CARD_38;
		// Reached for 39 itself and for every value no earlier test matched, such as 0 or 53.
		return CARD_39;
	}
}
