/*
 * Lucene filter that marks every index document whose _hibernate_class term equals the name stored
 * by setEntityClass, which must be called before getKey or getDocIdSet, since both read that name.
 * getKey returns a key built from the same name, so two filters for the same class produce equal
 * keys.
 */
package com.belberen.moca.common.search.hibernate.filter;

import java.io.IOException;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.search.DocIdSet;
import org.apache.lucene.search.Filter;
import org.apache.lucene.util.OpenBitSet;
import org.hibernate.search.annotations.Key;
import org.hibernate.search.filter.FilterKey;
import org.hibernate.search.filter.StandardFilterKey;

public class EntityType extends Filter
{
   private static final long serialVersionUID = 1L;
   private String entityName;
   
   public void setEntityClass(Class<?> entity)
   {
      // getCanonicalName writes nested classes with dots and returns null for anonymous and local
      // classes.
      entityName = entity.getCanonicalName();
   }
   
   @Key
   public FilterKey getKey()
   {
      StandardFilterKey key = new StandardFilterKey();
      key.addParameter(entityName);
      return key;
   }

   /**
    * Run the actual filter...get all docs that have _hibernate_class == entityName 
    */
   @Override
   public DocIdSet getDocIdSet(IndexReader reader) throws IOException
   {
      // The bit set is sized to maxDoc so any document id the reader returns fits, and documents
      // without the term stay unset.
      OpenBitSet bitSet = new OpenBitSet( reader.maxDoc() );
      
      Term term = new Term( "_hibernate_class", entityName );
      TermDocs termDocs = reader.termDocs( term );
      
      while ( termDocs.next() )
      {
         bitSet.set( termDocs.doc() );
      }
      
      return bitSet;
   }

}
