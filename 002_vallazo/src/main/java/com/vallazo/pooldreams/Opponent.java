package com.vallazo.pooldreams;

import java.util.Enumeration;

public final class Opponent {
	public static final Opponent JAMIE = new Opponent("Jamie", 1, 10, 1f);
	
	public static final Opponent MICHAEL = new Opponent("Michael", 10, 100, 0.8f);
	
	public static final Opponent ALESSIA = new Opponent("Alessia", 100, 1000, 0.6f);
	
	public static final Opponent MR_XIU = new Opponent("Mr. Xiu", 1000, 10000, 0.4f);
	
	public static final Opponent NATALIE = new Opponent("Natalie", 10000, 100000, 0.2f);
	
	public static final Opponent QUIRINO = new Opponent("Quirino", 100000, 1000000, 0.1f);
	
	/**
	 * All defined opponents
	 */
	private static final Opponent[] VALUES = {JAMIE, MICHAEL, ALESSIA, MR_XIU, NATALIE, QUIRINO};
	
	/**
	 * Number of opponents created
	 */
	private static int count = 0;
	
	/**
	 * Opponent identification name
	 */
	private final String name;
	
	/**
	 * Lowest bet of that opponent
	 */
	private final int minBet;
	
	/**
	 * Highest bet of that opponent
	 */
	private final int maxBet;
	
	/**
	 * Opponent skill
	 */
	private final float skill;
	
	/**
	 * Creates a new opponent
	 * @param name
	 * @param minBet
	 * @param maxBet
	 * @param skill
	 */
	private Opponent(final String name, final int minBet, final int maxBet, final float skill) {
		count++;
		this.name = name;
		this.minBet = minBet;
		this.maxBet = maxBet;
		this.skill = skill;
	}
	
	/**
	 * Selects an opponent according to its VALUES array index
	 * @param index
	 * @return
	 */
	public final static Opponent byIndex(int index) {
		return VALUES[index];
	}
	
	/**
	 * Gets sequence of opponents to be used as model in menu building
	 * @return
	 */
	public final static Enumeration elements() {
		return new Enumeration() {
			int index = 0;
			
            public final boolean hasMoreElements() {
                return index < values().length;
            }
            
            public final Object nextElement() {
                return values()[index++];
            }
		};
	}
	
	public final String toString() {
		return name;
	}

	public final int getMinBet() {
		return minBet;
	}

	public final int getMaxBet() {
		return maxBet;
	}

	public final float getSkill() {
		return skill;
	}
	
	/**
	 * Gets opponents sequence in an array
	 * @return
	 */
	final static Opponent[] values() {
		return VALUES;
	}
}
