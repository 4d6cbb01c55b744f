package dorladex.comicreader.utils;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;

// -----------------------------------------------------------------------------------------
// XML utility methods.
// -----------------------------------------------------------------------------------------
public final class XMLUtils
{
	//----------------------------------------------------------------------------------------
	// Parse an XML from a stream and return a document.
	//----------------------------------------------------------------------------------------
	public static Document parseXML(InputStream inStream)
	{
		// Stays null on any failure, so callers must check the result before using it.
		Document outDocument = null;
		
		try
		{
		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    
		    if (factory != null)
		    {
			    // Keep external entities from being resolved, where the parser supports it.
			    try
			    {
				    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			    }
			    catch (Exception ignored)
			    {
			    }

			    // Reached even when the features above were rejected; such a parser keeps its own
			    // entity handling.
			    DocumentBuilder builder = factory.newDocumentBuilder();
			    outDocument = builder.parse(inStream);
		    }
		}
		catch (Exception e)
		{
			outDocument = null;
			e.printStackTrace();
		}
		
		return outDocument;
	}
	
	//----------------------------------------------------------------------------------------
	// Get the value of a node, specified by tagname, parented by inParent element.
	//----------------------------------------------------------------------------------------
	public static String getNodeValue(Element inParent, String inNodeName)
	{
		String outValue = null;
		
		NodeList nl = inParent.getElementsByTagName(inNodeName);
		
		if (nl != null && nl.getLength() > 0)
		{
		    Element valElement = (Element)nl.item(0);
		    // Takes the first matching descendant at any depth and the value of its first child,
		    // so <name>text</name> gives "text". The element must have a child node.
		    outValue = valElement.getFirstChild().getNodeValue();
		}
		
		return outValue;
	}

	//----------------------------------------------------------------------------------------
	// Get the value of a node, specified by tagname, parented by inParent element,
	// and return it as an integer.
	//----------------------------------------------------------------------------------------
	public static int getIntNodeValue(Element inParent, String inNodeName)
	{
		// -1 when the tag is absent, which cannot be told apart from a stored -1. Non-numeric text
		// throws NumberFormatException.
		int outValue = -1;
		
		NodeList nl = inParent.getElementsByTagName(inNodeName);
		
		if (nl != null && nl.getLength() > 0)
		{
		    Element valElement = (Element)nl.item(0);
		    outValue = Integer.parseInt(valElement.getFirstChild().getNodeValue());
		}
		
		return outValue;
	}
	
	//----------------------------------------------------------------------------------------
	// Get an Elements attribute and convert it to an int.
	//----------------------------------------------------------------------------------------
	public static int getIntAttributeValue(Element inElement, String inAttributeName)
	{
		// -1 when the attribute is absent or empty; non-numeric text throws NumberFormatException.
		int outValue = -1;
		String value = inElement.getAttribute(inAttributeName);
		// A missing attribute comes back as an empty string.
		if (value != null && value.length() > 0)
			outValue = Integer.parseInt(value);
		return outValue;	
	}
	
	//----------------------------------------------------------------------------------------
	// Get an attribute and convert it to an int
	//----------------------------------------------------------------------------------------
	public static int getIntAttributeValue(Attributes inAttributes, String inAttributeName)
	{
		int outValue = -1;
		String value = inAttributes.getValue(inAttributeName);
		// SAX returns null for an absent attribute, which leaves -1. An empty or non-numeric value
		// throws NumberFormatException.
		if (value != null)
			outValue = Integer.parseInt(value);
		return outValue;
	}
	
	//----------------------------------------------------------------------------------------
	// Get an attribute and return it as String
	//----------------------------------------------------------------------------------------
	public static String getAttributeValue(Attributes inAttributes, String inAttributeName)
	{
		// Null when the attribute is absent.
		return inAttributes.getValue(inAttributeName);
	}
}
