/*
 * Builds text in a StringBuilder and, when constructed with true, also echoes it to System.out.
 * println always appends "\r\n" whatever the platform, and the tab methods prefix 4, 8, 12, 16 or
 * 20 spaces.
 */
package dj.util;

public class MyString {
	StringBuilder m_sb;
	boolean m_bOutputConsole=false;
	public MyString(){
		m_sb = new StringBuilder();
	}
	public MyString(boolean bOutputConsole){
		m_sb = new StringBuilder();
		m_bOutputConsole=bOutputConsole;
	}
	public void tab( Object obj) {
		print("    "+obj);
	}
	public void tabln( Object obj) {
		println("    "+obj);
	}
	public void tab2(Object obj) {
		print("        " + obj);
	}

	public void tab2ln(Object obj) {
		println("        "+ obj);
	}

	public void tab3(Object obj) {
		print("            " + obj);
	}

	public void tab3ln(Object obj) {
		println("            "+ obj);
	}

	public void tab4(Object obj) {
		print("                " + obj);
	}

	public void tab4ln( Object obj) {
		println("                "+obj);
	}
	public void tab5(Object obj) {
		print("                    " + obj);
	}

	public void tab5ln( Object obj) {
		println("                    "+obj);
	}

	public void println() {
		println("");
	}

	/**
	 * obj.toString() is called directly, so a null argument throws NullPointerException.
	 */
	public void println( Object obj) {
		println(obj.toString());
	}

	/**
	 * The console copy uses the line ending of System.out, not "\r\n".
	 */
	public void println( String s) {
		m_sb.append(s + "\r\n");
		if(m_bOutputConsole)
			System.out.println(s);
	}

	/**
	 * Echoes once when console output is on.
	 */
	public void print( Object obj) {
		m_sb.append(obj.toString());
		if(m_bOutputConsole)
			System.out.print(obj.toString());
			
	}
	public void print(String s) {
		m_sb.append(s);
		if(m_bOutputConsole)
			System.out.print(s);
	}

	public void println( int i) {
		m_sb.append(i + "\r\n");
		if(m_bOutputConsole)
			System.out.println(i);
			
	}

	/**
	 * Appends without the console echo the other print methods give.
	 */
	public void print( int i) {
		m_sb.append(i);
	}
	 
	
	public String toString(){
		return m_sb.toString();
	}
}
