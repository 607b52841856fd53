/*
 * Shrinks an XML document by renaming each element and attribute to a short generated name and
 * replacing each attribute value the same way. It then inserts a Define element as the root's
 * first child, which maps each short name back to its original string through a V attribute.
 * zipXmlString parses the text, clears the shared static table, rewrites the tree depth-first,
 * adds the definitions and serializes the result. zipXmlFile feeds it a file's text, and saveFile
 * writes the output. Element text content is left as it is.
 */
package com.dornemex.cosmic.ctrl.res.tool.webmine.zip;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XbrlZipper {
	
	/**
	 * Holds the static table of short names, shared by all XbrlZipper instances. Entries are keyed
	 * by the original string plus its type, so a string used both as a name and as a value gets
	 * two short names from the one sequence.
	 */
	static class ShortName {
		public static final String TYPE_NAME="N";
		public static final String TYPE_CONTENT="C";
		private static Map shortMap=new HashMap();
		private static String seq="#";
		public static void reset(){
			shortMap.clear();
			seq="#";
		}
		// advances the sequence: a..z, then A..Z, then carries into the next position
		private static String createShortName(){
			char[] chs=seq.toCharArray();
			int i=chs.length-1;
			char ch=chs[i];
			if (ch=='#')
				chs[i]='a';
			else if (ch=='z')
				chs[i]='A';
			else if (ch=='Z'){
				// Trace: "Z" becomes "a" here and inc prepends a new "a", giving "aa"; likewise
				// "aZ" gives "ba".
				chs[i]='a';
				chs=inc(chs,1);
			}else{
				chs[i]=(char)(ch+1);
			}
			seq=new String(chs);
			return seq;
		}
		// incIndex counts positions from the right; a "Z" there turns to "a" and carries further left
		private static char[] inc(char[] chs,int incIndex){
			int n=chs.length;
			// A carry past the leftmost position grows the name by one letter, so "ZZ" rolls to
			// "Za", then "aa", then "aaa".
			if (n==incIndex){
				return ("a"+new String(chs)).toCharArray();
			}
			int pos=n-1-incIndex;
			char ch=chs[pos];
			if (ch=='Z'){
				chs[pos]='a';
				return inc(chs,incIndex+1);
			}
			chs[pos]=ch=='z'?'A':(char)(ch+1);
			return chs;
		}
		public static Map getMap(){
			return shortMap;
		}
		public static String useShortName(String name,String type){
			// A miss creates the next name in the sequence, so each distinct key gets exactly one
			// short name per run.
			ShortName sn=(ShortName)shortMap.get(name+"_"+type);
			if (sn==null){
				sn=new ShortName(name,type);
				shortMap.put(name+"_"+type, sn);
			}
			return sn.shortName;
		}
		String shortName,name;
		ShortName(String name,String type){
			this.name=name;
			shortName=createShortName();
		}

	}
	private void applyShortName(Element root){
	  
		// Renaming follows document order: the element first, then its attributes, then its
		// children depth-first. With an empty table, <item id="x1"> turns item into a, id into b
		// and x1 into c.
		root.setName(ShortName.useShortName(root.getName(),ShortName.TYPE_NAME));
		List attrs=root.getAttributes();
		if (attrs!=null){
			for (int i=0,n=attrs.size();i<n;i++){
				Attribute attr=(Attribute)attrs.get(i);
				attr.setName(ShortName.useShortName(attr.getName(),ShortName.TYPE_NAME));   
				attr.setValue(mergeShortContent(attr.getValue()));
			}
		}

		List children=root.getChildren();
		if (children!=null){
			for (int i=0,n=children.size();i<n;i++){
				applyShortName((Element)children.get(i));
			}
		}
	}

	private String mergeShortContent(String s){
		return ShortName.useShortName(s,ShortName.TYPE_CONTENT);
	}
	
	private void applyDefine(Document doc){
		// Built after the rewrite, so its own name and attribute keep their full form. Entries
		// follow HashMap iteration order, not creation order.
		Element def=new Element("Define");
		def.setAttribute("conflictPrefix","_");
		doc.getRootElement().getChildren().add(0,def);
		Map map=ShortName.getMap();
		Iterator iter=map.entrySet().iterator();
		for(;iter.hasNext();){
			Map.Entry entry=(Map.Entry)iter.next();
			ShortName sn=(ShortName)entry.getValue();
			Element e=new Element(sn.shortName);
			e.setAttribute("V",sn.name);
			// Raw output adds no whitespace, so each entry gets its own line break and indent.
			def.addContent("\r\n\t\t");
			def.addContent(e);
		}
	}
	
	public String zipXmlString(String xmlString) throws Exception{
		SAXBuilder sb=new SAXBuilder();
		sb.setValidation(false);
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc=sb.build(new ByteArrayInputStream(xmlString.getBytes(StandardCharsets.UTF_8)));
		// The table is static, so it must be cleared first, or names and definitions from an
		// earlier call would carry over.
		ShortName.reset();
		applyShortName(doc.getRootElement());
		applyDefine(doc);
		XMLOutputter out=new XMLOutputter();
		
		// Only the declared encoding becomes GBK, since outputString returns a Java String;
		// saveFile then encodes it as GBK to match.
		out.setFormat(Format.getRawFormat().setEncoding("GBK"));
		return out.outputString(doc);
	}
	
	public String zipXmlFile(String xmlFile) throws Exception{
		StringBuilder sb=new StringBuilder();
		try (BufferedReader br=new BufferedReader(new InputStreamReader(new FileInputStream(xmlFile),"UTF-8"))) {
			String line;
			// Every line, including the last, is rejoined with CRLF before parsing.
			while((line=br.readLine())!=null)
				sb.append(line).append("\r\n");
			System.err.println(sb.length());
			return zipXmlString(sb.toString());
		}
	}
	
	public void  saveFile(String fileName,String value) throws Exception{
		try (FileWriter fw=new FileWriter(fileName,Charset.forName("GBK"))) {
			fw.write(value);
			fw.flush();
		}
	}
	
	public static void main(String[] args) throws Exception {
		XbrlZipper zip=new XbrlZipper();
		String s=zip.zipXmlFile("C:\\111.xml");
		// Printed after the input length from zipXmlFile, so the two stderr numbers show the size
		// before and after zipping.
		System.err.println(s.length());
		zip.saveFile("c:\\111_zip.xml", s);
	}

}
