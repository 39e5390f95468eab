/*
 * Collects tag-name to text pairs from HTML: when handleSimpleTag sees the open tag's name again,
 * the last text between the two is stored under that name. The Swing parser reports tags it does
 * not recognise, opening and closing alike, as simple tags, so those are the ones that pair up;
 * callbacks for known start and end tags do nothing.
 */
package com;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class HTMLScanner 
{
    private HTMLEditorKit.Parser parser;

    private ScannerParserCallback spc;

    private HashMap map = new HashMap();


    public HTMLScanner () {
        // The subclass makes the protected HTMLEditorKit.getParser reachable.
        parser = (new ScannerHTMLEditorKit()).getParser();

        spc = new ScannerParserCallback(map);
    }

    /**
     * Returns the shared map, which the next scan clears; copy it to keep the results.
     */
    public HashMap scan (Reader in) throws IOException
    {
        map.clear();
        // A pair left open by the previous document must not swallow this one's first tag.
        spc.stTag = null;
        spc.content = null;

        // true tells the parser to ignore any charset directive in the document.
        parser.parse(in, spc, true);

        return map;
    }

    private class ScannerHTMLEditorKit extends HTMLEditorKit
    {
        public Parser getParser () {
            return super.getParser();
        }
    }

    private class ScannerParserCallback extends HTMLEditorKit.ParserCallback
    {
        HashMap map = null;

        String stTag = null;
        String endTag = null;
        String content = null;

        ScannerParserCallback (HashMap map) {
            this.map = map;
        }

        public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) 
        {
        }

        public void handleEndTag(HTML.Tag t, int pos)
        {
        }

        public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos)
        {
            if ( stTag == null )
            {
                stTag = t.toString();

                return;
            }

            endTag = t.toString();

            // Example: <ver>1.2</ver> stores ver as "1.2". With <x><y>z</y>, x is dropped, y opens
            // and y is stored as "z". A repeated name overwrites the earlier value.
            if ( stTag != null && stTag.equals(endTag) )
            {
                if ( content == null )
                    map.put( stTag, "" );
                else
                    map.put( stTag, content );

                stTag = null;
                content = null;
            }
            else
            {
                stTag = endTag;
            }
        }

        public void handleText (char[] data, int pos)
        {
            if ( stTag == null )
                return;


            // Each chunk replaces the previous one, so only the final chunk before the closing tag
            // is kept.
            content = String.valueOf(data);
        }
    }

    public HashMap getMap ()
    {
        return map;
    }
}
