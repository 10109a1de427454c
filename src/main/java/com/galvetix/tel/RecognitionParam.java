/*
 * Bundles a Grammar with a record file name for one recognition request, passing the grammar's
 * file name, grammar name and availability queries through to that Grammar.
 */
package com.galvetix.tel;

public class RecognitionParam
{
  protected Grammar grammar;
  protected String strRecordFile;

  public RecognitionParam(Grammar grammar, String strRecordFile) {
    this.grammar = grammar;
    this.strRecordFile = strRecordFile;
  }

  public String getGrammarFileName() {
    return this.grammar.getGrammarFileName();
  }

  public String getGrammarName()
  {
    return this.grammar.getGrammarName();
  }

  public String getRecordFileName()
  {
    return this.strRecordFile;
  }

  public boolean available()
  {
    return this.grammar.available();
  }
}
