/*
 * Indexes a value's toString as a single field whose indexed term is the whole text lowercased,
 * while the stored value keeps its original case. get returns that stored text unchanged. The
 * inner tokenizer reads its full input through MocaBufferedReader, bounded by a size limit taken
 * from SecurityUtils for the global context, and emits the whole result as one token.
 */
package com.belberen.moca.common.search.hibernate.bridge;

import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.util.MocaBufferedReader;
import com.belberen.moca.util.SecurityUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.apache.lucene.analysis.Tokenizer;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Fieldable;
import org.hibernate.search.bridge.LuceneOptions;
import org.hibernate.search.bridge.TwoWayFieldBridge;

public class StringIdentifierBridge implements TwoWayFieldBridge {

    @Override
    public String objectToString(Object obj) {
        if (obj == null) {
            return null;
        }
        
        return obj.toString();
    }

    @Override
    public void set(String propertyName, Object propertyValue, Document document,
            LuceneOptions luceneOptions) {
        // A null value adds no field, so get later returns null for it.
        if (propertyValue == null) {
            return;
        }
        
        Field field = new Field(propertyName,
                propertyValue.toString(),
                Field.Store.YES,
                Field.Index.NOT_ANALYZED,
                luceneOptions.getTermVector());
        
        field.setBoost(luceneOptions.getBoost());
        
        // The field is indexed from this token stream instead of the raw string, but the stored
        // value stays as it was. "ABC-12" is stored as "ABC-12" and indexed as the single term
        // "abc-12".
        field.setTokenStream(new StringIdentifierTokenizer(new StringReader(propertyValue.toString())));
        
        document.add(field);
    }

    @Override
    public Object get(String propertyName, Document document) {
        // This is the stored content 
        Fieldable fieldable = document.getFieldable(propertyName);
        if (fieldable != null) {
            // This returns the stored text with its original case, not the lowercased term.
            return fieldable.stringValue();
        }
        return null;
    }
    
    private static class StringIdentifierTokenizer extends Tokenizer {

        public StringIdentifierTokenizer(Reader input) {
            super(input);
        }

        @Override
        public boolean incrementToken() throws IOException {
           
            clearAttributes();
            
            StringBuilder stringBuilder = new StringBuilder();
            
            // A new reader is created on every call, but the first call drains the input. The next
            // call therefore gets no line and returns false, which ends the stream after exactly
            // one token.
            MocaBufferedReader bufferedReader =
                    new MocaBufferedReader(this.input,
                                           SecurityUtils
                                                   .getStringIdentifierBridgeSizeLimit(ServerUtils
                                                           .globalContext()),
                                           4096);
            String line = bufferedReader.readLine();
            
            if (line == null) {
                return false;
            }
            
            while (line != null) {
                // Lines are lowercased and joined with no separator, so an input of "Ab" and then
                // "Cd" on two lines gives the single term "abcd".
                stringBuilder.append(this.normalize(line));
                line = bufferedReader.readLine();
            }

            // The term buffer is grown to fit and its length set before the copy, so the term
            // holds exactly the joined text.
            this.term.resizeBuffer(stringBuilder.length());
            char[] charBuffer = this.term.buffer();
            this.term.setLength(stringBuilder.length());

            stringBuilder.getChars(0,
                                   stringBuilder.length(),
                                   charBuffer,
                                   0);

          return true;
        }
        
        private String normalize(String s) {
            // lowercase string tokens by default
            return s.toLowerCase();
        }
        
        private final CharTermAttribute term = addAttribute(CharTermAttribute.class);
    }
    
}
