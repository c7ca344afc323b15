package de.nornelin.menu;

import java.util.Vector;

/**
 * A record: an id and its value, one "id TAB value" line in the records file.
 */
public class MRecord
{
	public static Vector<MRecord> records=new Vector<MRecord>();
	public String id;
	public String value="";

	public String getId()
	{
		return id;
	}
	public String toData()
	{
		return id+"\t"+value;
	}
	/**
	 * Reads one line written by toData; an empty line gives null.
	 */
	public static MRecord fromData(String line,int version)
	{
		if (line.trim().isEmpty())
			return null;
		String[] p=line.split("\t",2);
		MRecord r=Factory.createMRecord();
		r.id=p[0];
		if (p.length>1)
			r.value=p[1];
		return r;
	}
}
