package com.vallazo.ui;

/**
 * Color inmutable en formato RGB con nombre.
 */
public final class Color {
	/** Colores predefinidos */
	public static final Color WHITE = new Color("white", 0xFFFFFF);	
	public static final Color YELLOW = new Color("yellow", 0xFFFF00);
	public static final Color BLACK = new Color("black", 0x000000);
	public static final Color RED = new Color("red", 0xFF0000);	

	// Colores de la paleta sin constante publica
	static {
		new Color("green", 0x71FF71);
		new Color("buttongreen", 0x33FF00);
		new Color("blue", 0xA271EC);
		new Color("darkblue", 0x6218AB);
		new Color("meangreen", 0xCCFF00);
		new Color("orange", 0xFF9933);
		new Color("hotpink", 0xFF00FF);
		new Color("lightpink", 0xFF66FF);
		new Color("lightyellow", 0xFFFF99);
		new Color("lightblue", 0xCEB9FF);
		new Color("purple", 0x5B00E6);
		new Color("darkpurple", 0x8C173E);
		new Color("lightpurple", 0xE888A7);
	}
	
	private final String name; 
	private final int rgb;	

	/** Crea un color con nombre y valor RGB */
	public Color(String name, int rgb) {
		this.name = name;
		this.rgb = rgb;
	}

	/** Devuelve el nombre del color */
	public final String toString() {
		return name;
	}

	/** Devuelve el valor RGB del color */ 
	public final int getRgb() {
		return rgb;
	}

	/** Dos colores son iguales si tienen el mismo nombre y valor RGB */
	public final boolean equals(Object other) {
		if(other == this) {
			return true;
		}else if(!(other instanceof Color)) {
			return false;
		}				
		Color color =(Color) other;
		if(color.rgb != rgb || !color.name.equals(name)) {
			return false;
		}
		return true;
	}

	/** Hash basado en el valor RGB y el nombre */
	public final int hashCode() {
		int result = 17;
		//Evaluamos rgb
		result = result * 37;
		result += rgb;
		result = result * 37;
		result = result + name.hashCode();
		return result;
	}	
}
