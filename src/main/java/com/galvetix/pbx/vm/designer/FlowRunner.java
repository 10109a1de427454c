/*
 * Runs designer-built IVR call flows. Flow definitions and module templates are loaded from notes
 * and cached in static maps keyed by each note's last-modified time. Each runner keeps its call's
 * property values and module results in its own map. The built-in module scripts call back into
 * the runner through ivr.getFlowRunner(): they read settings with getProperty, which expands
 * <name>, <module.name> and [module] references, and report outcomes with setResult. Property keys
 * are built from two prefixes, paramPrefix and flowPropertyPrefix, so these must be set before a
 * module's script reads or writes values. Fifteen built-in module definitions are also built here;
 * they are used whenever no template note exists and are merged over any template note that does.
 */
package com.galvetix.pbx.vm.designer;

import com.galvetix.pbx.common.NoteUtils;
import com.galvetix.pbx.common.SessionDisconnectedException;
import com.galvetix.pbx.vm.IVR;
import com.galvetix.util.FileUtil;
import com.galvetix.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Holds the state for the single IVR passed to the constructor. The property map, prefixes,
 * current flow and module, and result log are per instance. The flow cache and module-template
 * cache are static and shared by every runner, and each is guarded by synchronizing on its own
 * map.
 */
public class FlowRunner {

	/**
	 * Property key under which setResult stores a result, placed after paramPrefix.
	 * getResult(module) reads flowPropertyPrefix + module + '.' + this key, so a module result is
	 * found only when paramPrefix equalled flowPropertyPrefix + module + '.' at the time it was
	 * set.
	 */
	public static String RESULT_PROPERTY = "<result>";
	/**
	 * Marker stored by setResultToRunning; the built-in Script module compares the result against
	 * it to decide whether its evaluated code already set a result.
	 */
	public static String RESULT_RUNNING = "RUNNING";
	public static String RESULT_DONE = "OK";

	/**
	 * Parsed flows by flow name; an entry is reused only while its lastModified matches the note's
	 * current last-modified time.
	 */
	final protected static HashMap hashFlow = new HashMap();
	/**
	 * Module definitions by type. getModuleDefine rebuilds this map when the template note's
	 * last-modified time changes, and on every call when the note is absent.
	 */
	final protected static HashMap hashModuleTemplates = new HashMap();
	/**
	 * Last-modified time of the template note that hashModuleTemplates was built from; read and
	 * written only while holding the hashModuleTemplates lock.
	 */
	protected static long lastModifiedMotuleTemplates = 0;

	final protected IVR ivr;

	/**
	 * Flow given to, or loaded by, start; currentFlow and currentModule are changed only through
	 * their setters below.
	 */
	protected BrIvrFlow rootFlow;
	protected BrIvrFlow currentFlow;
	/**
	 * Module whose configured params back getPropertyString when the runner map has no value; null
	 * means there is no such fallback.
	 */
	protected BrIvrModule currentModule;

	// properties
	final protected HashMap hashProperty = new HashMap();
	/**
	 * Prepended to plain keys by setProperty and getRunnerProperty. setResult strips one trailing
	 * '.' from it and uses the rest as the log label, or treats an empty remainder as the flow's
	 * own result.
	 */
	protected String paramPrefix = "";
	/**
	 * Prepended to module property keys and to keys read with a single leading '.'.
	 */
	protected String flowPropertyPrefix = "";
	/**
	 * Most recent value passed to setResult, whatever the prefix was at the time.
	 */
	protected String lastresult = "";
	/**
	 * Last result set while paramPrefix was "" or ".", returned escaped by getFlowResult.
	 */
	protected String flowresult = "";

	// log
	protected ArrayList alLog = new ArrayList( 60 );

	public FlowRunner( IVR ivr ){
		this.ivr = ivr;
	}

	/**
	 * Changes only how later property calls build their keys; values already stored keep their old
	 * keys.
	 */
	public void setCurrentPropertyPrefix( String current ){
		this.paramPrefix = current;
	}

	/**
	 * Returns the previous prefix so a caller can put it back afterwards.
	 */
	public String setCurrentFlowPropertyPrefix( String current ){
		String old = flowPropertyPrefix;
		this.flowPropertyPrefix = current;
		return old;
	}

	/**
	 * A null module reads the result under the current paramPrefix. Otherwise it reads that
	 * module's stored result under flowPropertyPrefix. In both cases the raw value is returned
	 * without expanding references.
	 */
	public String getResult( String module ){
		if( module == null ){
			return getResult();
		}
		else {
			return getRunnerModuleProperty( module, RESULT_PROPERTY );
		}
	}
	public String getResult(){
		return getRunnerProperty( RESULT_PROPERTY );
	}
	/**
	 * Stores RESULT_RUNNING under the current paramPrefix, the same key that setResult later
	 * overwrites.
	 */
	public void setResultToRunning(){
		setProperty( RESULT_PROPERTY, RESULT_RUNNING );
	}

	public String escapeResultForLog( String result ){
		return FileUtil.encodeFileName( result, "UTF8" );
	}

	/**
	 * Records a result three ways: as lastresult, as the RESULT_PROPERTY value under paramPrefix,
	 * and either as flowresult or as a log entry. For example, paramPrefix "main.menu." with
	 * result "2" logs "main.menu:" followed by the escaped "2" and a ';'. On the log path the
	 * result must not be null, since its length sizes the buffer.
	 */
	public void setResult( String result ){
		lastresult = result;
		setProperty( RESULT_PROPERTY, result );
		String checkPrefix = paramPrefix;
		// remove last '.'
		if( checkPrefix.endsWith( "." ) ){
			checkPrefix = checkPrefix.substring( 0, checkPrefix.length() - 1 );
		}
		// A prefix of "" or "." marks the top-level flow, whose result is kept in flowresult
		// instead of being logged.
		if( checkPrefix.length() == 0 ){
			// flow result
			flowresult = result;
		}
		else {
			// module result
			StringBuffer sb = new StringBuffer( paramPrefix.length() + result.length() + 12 );
			// Each entry has the form label:escapedResult; where the label has its trailing '.'
			// removed. The capacity given above is only an initial size and grows as needed.
			sb.append( checkPrefix );
			sb.append( ':' );
			sb.append( escapeResultForLog( result ) );
			sb.append( ';' );
			alLog.add( sb.toString() );
		}
	}
	/**
	 * Returns the top-level result escaped by escapeResultForLog, the same escaping the log
	 * entries use.
	 */
	public String getFlowResult(){
		return escapeResultForLog( flowresult );
	}

	public String getLastModuleResult(){
		return lastresult;
	}
	/**
	 * Keys are trimmed and blank keys are ignored. A leading '.' stores the rest of the key with
	 * no prefix, so setProperty(".lang", v) writes key "lang", which getRunnerProperty reads back
	 * as "..lang". Any other key gets paramPrefix in front.
	 */
	public void setProperty( String key, String value ){
		String _key = key.trim();
		if( _key.length() == 0 ){
			return;
		}
		synchronized( hashProperty ){
			if( _key.charAt( 0 ) == '.' ){
				hashProperty.put( _key.substring( 1 ), value );
			}
			else {
				hashProperty.put( paramPrefix + _key, value );
			}
		}
	}

	/**
	 * Does the same lookup as getPropertyString, then expands references in the value found.
	 * Values inserted by the expansion come from getProperty or getModuleProperty too, so
	 * references inside them are resolved as well.
	 */
	public String getProperty( String key ){
		return replaceWithPropertiesAndResults( getPropertyString( key ) );
	}

	/**
	 * Looks in the runner map first, then in the current module's params, and returns that value
	 * unexpanded. Returns null when neither has the key, or when there is no current module and
	 * the map has none.
	 */
	public String getPropertyString( String key ){
		String ret = getRunnerProperty( key );
		if( ret != null ){
			return ret;
		}
		if( currentModule == null ){
			return null;
		}
		return (String) currentModule.params.get( key );
	}

	/**
	 * Reads three key forms: "..x" reads "x" with no prefix, ".x" reads flowPropertyPrefix + "x",
	 * and "x" reads paramPrefix + "x". For example, with flowPropertyPrefix "main." the key
	 * ".menu.<result>" reads "main.menu.<result>". A lone "." reads the key equal to
	 * flowPropertyPrefix itself.
	 */
	private String getRunnerProperty( String key ){
		String _key = key.trim();
		if( _key.length() == 0 ){
			return null;
		}
		synchronized( hashProperty ){
			if( _key.charAt( 0 ) == '.' ){
				if( _key.length() > 1 && _key.charAt( 1 ) == '.' ){
					String ret = (String) hashProperty.get( _key.substring(2) );
					return ret;
				}
				else{
					String ret = (String)hashProperty.get( flowPropertyPrefix + _key.substring(1) );
					return ret;
				}
			}
			else {
				String ret = (String)hashProperty.get( paramPrefix + _key );
				return ret;
			}
		}
	}

	/**
	 * Writes flowPropertyPrefix + module + '.' + key, the same key getRunnerModuleProperty reads.
	 * Only the key is trimmed; the module name is used as given.
	 */
	public void setModuleProperty( String module, String key, String value ){
		String _key = key.trim();
		if( _key.length() == 0 ){
			return;
		}
		synchronized( hashProperty ){
			hashProperty.put( flowPropertyPrefix + module + "." + _key, value );
		}
	}
	public String getModuleProperty( String module, String key ){
		return replaceWithPropertiesAndResults( getModulePropertyString( module, key ) );
	}
	/**
	 * Falls back from the runner map to the module's configured params, found by name in
	 * currentFlow with getModule. Returns null when there is no current flow or no such module.
	 */
	public String getModulePropertyString( String module, String key ){
		String ret = getRunnerModuleProperty( module, key );
		if( ret != null ){
			return ret;
		}
		if( currentFlow == null ){
			return null;
		}
		BrIvrModule m = currentFlow.getModule( module );
		if( m == null ){
			return null;
		}
		return (String)m.params.get( key );
	}
	private String getRunnerModuleProperty( String module, String key ){
		String _key = key.trim();
		if( _key.length() == 0 ){
			return null;
		}
		synchronized( hashProperty ){
			String ret = (String)hashProperty.get( flowPropertyPrefix + module + "." + _key );
			return ret;
		}
	}

	/**
	 * Copies the given properties in with an empty paramPrefix, then runs the named root flow with
	 * an empty prefix. A missing flow is logged, and no exception leaves this method.
	 */
	public void start( String flow, Map properties ){
		try{
			setCurrentPropertyPrefix( "" );
			Iterator iKey = properties.entrySet().iterator();
			while( iKey.hasNext() ){
				Map.Entry entry = (Map.Entry)(iKey.next());
				// Each entry is cast to String, so a non-String key or value ends the start with a
				// ClassCastException, which is caught and logged below.
				setProperty( (String)entry.getKey(), (String)entry.getValue() );
			}
			// getFlow returns null when the note is absent or empty, or when its text does not
			// parse.
			rootFlow = getFlow( flow );
			if( rootFlow == null ){
				Dump.out.error( "Flow not found:" + flow );
			}
			else {
				rootFlow.exec( this, "" );
			}
		}
		catch( SessionDisconnectedException e ){
		}
		catch( Exception e ){
			// A disconnect wrapped one level deep is also treated as a normal end and is not
			// logged; deeper wrapping is logged.
			if( !(e.getCause() instanceof SessionDisconnectedException) ){
				Dump.out.error( "", e );
			}
		}
	}
	/**
	 * Works like the name-based start, but runs a flow object the caller already has, without
	 * going through the cache. A null flow fails with NullPointerException, which is caught and
	 * logged.
	 */
	public void start( BrIvrFlow flow, Map properties ){
		try{
			setCurrentPropertyPrefix( "" );
			Iterator iKey = properties.entrySet().iterator();
			while( iKey.hasNext() ){
				Map.Entry entry = (Map.Entry)(iKey.next());
				setProperty( (String)entry.getKey(), (String)entry.getValue() );
			}
			rootFlow = flow;
			rootFlow.exec( this, "" );
		}
		catch( SessionDisconnectedException e ){
		}
		catch( Exception e ){
			if( !(e.getCause() instanceof SessionDisconnectedException) ){
				Dump.out.error( "", e );
			}
		}
	}

	/**
	 * Runs a flow by name, passing this.paramPrefix to it. Every failure is rethrown so the
	 * calling module's script sees it, and only failures not caused by a disconnect are logged
	 * first.
	 */
	public void exec( String flowName, String paramPrefix ) throws Exception {
		try{
			BrIvrFlow flow = getFlow( flowName );
			if( flow != null ){
				flow.exec( this, this.paramPrefix );
				return;
			}
		}
		catch( SessionDisconnectedException e ){
			throw e;
		}
		catch( Exception e ){
			// A disconnect wrapped one level deep is rethrown without logging, like a direct one.
			if( (e.getCause() instanceof SessionDisconnectedException) ){
				throw e;
			}
			else {
				Dump.out.error( "", e );
				throw e;
			}
		}
		// Reached only when getFlow returned null, since a successful run returns above and every
		// exception is rethrown.
		throw new IvrFlowException( "Flow not found:" + flowName );
	}

	/**
	 * Looks up a module definition by type in the shared template cache. The cache is reloaded
	 * when the template note's last-modified time differs from the one it was built from.
	 */
	public BrIvrModuleDefine getModuleDefine( String type ){

		synchronized( hashModuleTemplates ){
			long l = NoteUtils.lastModified( "@ivr_module_template" );
			// No template note: the cache is rebuilt from the built-ins on every call, so a note
			// created later is picked up on the next call because its time differs.
			if( l <= 0 ){
				hashModuleTemplates.clear();
				lastModifiedMotuleTemplates = l;
				hashModuleTemplates.putAll( getDefaultModules() );
			}
			else if( l != lastModifiedMotuleTemplates ){
				hashModuleTemplates.clear();
				// The time is recorded before parsing. An empty note, or one that fromJsonObject
				// turns into null, is therefore not read again until its time changes, and the
				// built-ins are served meanwhile.
				lastModifiedMotuleTemplates = l;
				String sjson = NoteUtils.read( "@ivr_module_template" );
				if( sjson == null || sjson.length() == 0 ){
					hashModuleTemplates.putAll( getDefaultModules() );
					return (BrIvrModuleDefine)hashModuleTemplates.get( type );
				}
				JSONObject json = (JSONObject)JSONValue.parse( sjson );
				BrIvrModuleTemplates module_templates = BrIvrModuleTemplates.fromJsonObject( json );
				if( module_templates == null ){
					hashModuleTemplates.putAll( getDefaultModules() );
					return (BrIvrModuleDefine)hashModuleTemplates.get( type );
				}

				BrIvrCategoryDefine category;
				for( int i = 0; i < module_templates.categoryList.size(); i++ ){
					category = (BrIvrCategoryDefine)(module_templates.categoryList.get( i ));
					BrIvrModuleDefine module;
					for( int j = 0; j < category.moduleList.size(); j++ ){
						module = (BrIvrModuleDefine)(category.moduleList.get( j ));
						hashModuleTemplates.put( module.type, module );
					}
				}
				// Built-ins are added last, so a template entry with the same type as a built-in
				// is replaced by the built-in.
				hashModuleTemplates.putAll( getDefaultModules() );
			}
			return (BrIvrModuleDefine)hashModuleTemplates.get( type );
		}
	}


	/**
	 * Returns the parsed flow for a name. The note named by BrIvrFlow.toNoteName is read only when
	 * its last-modified time differs from the cached copy's.
	 */
	public BrIvrFlow getFlow( String flow ){
		synchronized( hashFlow ){
			// check existence
			BrIvrFlow old_flow = null;
			String name = BrIvrFlow.toNoteName( flow );
			long l = NoteUtils.lastModified( name );
			// A missing note returns null but leaves any cached entry in place.
			if( l <= 0 ){
				return null;
			}
			old_flow = (BrIvrFlow)hashFlow.get( flow );
			if( old_flow != null && old_flow.lastModified == l ){
				return old_flow;
			}

			// read file
			String sjson = NoteUtils.read( name );
			// An empty note also drops the cached entry, so the old flow is not returned by later
			// calls.
			if( sjson == null || sjson.length() == 0 ){
				if( old_flow != null ){
					hashFlow.remove( flow );
				}
				return null;
			}

			JSONObject json = (JSONObject)JSONValue.parse( sjson );
			// Unparsable text returns null without touching the cache. The old entry's time no
			// longer matches, so the next call reads the note again.
			if( json == null ){
				return null;
			}
			BrIvrFlow new_flow = BrIvrFlow.fromJsonObject( json );
			// Stamping the time is what lets the check above reuse this entry on later calls.
			new_flow.lastModified = l;
			hashFlow.put( flow, new_flow );

			return new_flow;
		}
	}
	// replace <b> with the property b, <a.b> with property b of module a and [a] with the result of module a;
	// a backslash escapes the next character, unresolved references are kept as they are
	public String replaceWithPropertiesAndResults( String source ){
		if( source == null ){
			return null;
		}
		StringBuffer buf = new StringBuffer();
		StringBuffer word = new StringBuffer();
		char c = 0;
		// find_slash means the previous character was a backslash. find_angle and find_square mean
		// a reference name is being collected in word. angle_index is the position of the opening
		// '<' or '['.
		boolean find_slash = false;
		boolean find_square = false;
		boolean find_angle = false;
		int angle_index = 0;
		for( int i = 0; i < source.length(); i++ ){
			c = source.charAt( i );
			// An escaped character is taken literally, into the reference name when one is open,
			// so an escaped '>' inside <...> becomes part of the name.
			if( find_slash ){
				if( find_square || find_angle ){
					word.append( c );
				}
				else {
					buf.append( c );
				}
				find_slash = false;
			}
			else {
				switch( c ){
				case '\\':
					find_slash = true;
					continue;

				// A second opener while a reference is open abandons it. When the first opener was
				// past index 0, the scan rewinds to it, writes it literally and rescans the rest.
				// For example, "x<a<b>" gives "x<a" followed by the value of b.
				case '<':
					if( find_angle ){
						word.setLength( 0 );
						if( angle_index > 0 ){
							i = angle_index;
							angle_index = 0;
							buf.append( '<' );
						}
						find_angle = false;
					}
					else if( find_square ){
						word.setLength( 0 );
						if( angle_index > 0 ){
							i = angle_index;
							angle_index = 0;
							buf.append( '[' );
						}
						find_square = false;
					}
					else {
						find_angle = true;
						word.setLength( 0 );
						angle_index = i;
					}
					continue;
				// '>' closes an angle reference; inside a square reference it abandons that
				// reference, and outside any reference it is copied as is.
				case '>':
					if( find_square ){
						word.setLength( 0 );
						if( angle_index > 0 ){
							i = angle_index;
							angle_index = 0;
							buf.append( '[' );
						}
						find_square = false;
						continue;
					}
					else if( find_angle ){
						String w = word.toString();
						word.setLength( 0 );
						String value = null;
						// The last '.' splits the module from the key, so <menu.digits> reads
						// property digits of module menu and <a.b.c> reads property c of module
						// a.b. A name with no dot, or only a leading dot, is a plain property.
						int point = w.lastIndexOf( '.' );
						if( point > 0 ){
							value = getModuleProperty( w.substring( 0, point ), w.substring( point + 1 ) );
						}
						else {
							value = getProperty( w );
						}
						// A resolved value is copied in. An unresolved one rewinds so the
						// reference stays as literal text; for example, "Hi <nobody>" stays
						// unchanged when no property nobody exists.
						if( value != null ){
							buf.append( value );
							find_angle = false;
						}
						else {
							word.setLength( 0 );
							if( angle_index > 0 ){
								i = angle_index;
								angle_index = 0;
								buf.append( '<' );
							}
							find_angle = false;
							continue;
						}
					}
					else{
						buf.append( c );
						continue;
					}
					break;

				// '[' opens a result reference, or abandons an open one with the same rewinding.
				case '[':
					if( find_angle ){
						word.setLength( 0 );
						if( angle_index > 0 ){
							i = angle_index;
							angle_index = 0;
							buf.append( '<' );
						}
						find_angle = false;
					}
					else if( find_square ){
						word.setLength( 0 );
						if( angle_index > 0 ){
							i = angle_index;
							angle_index = 0;
							buf.append( '[' );
						}
						find_square = false;
					}
					else {
						find_square = true;
						word.setLength( 0 );
						angle_index = i;
					}
					continue;
				case ']':
					if( find_square ){
						String w = word.toString();
						word.setLength( 0 );
						// [name] reads the stored result under flowPropertyPrefix + name +
						// ".<result>" without expansion or any fallback to module params. For
						// example, [menu] with flowPropertyPrefix "main." reads
						// "main.menu.<result>".
						String value = getRunnerModuleProperty( w, RESULT_PROPERTY );
						if( value != null ){
							buf.append( value );
							find_square = false;
						}
						else {
							word.setLength( 0 );
							if( angle_index > 0 ){
								i = angle_index;
								angle_index = 0;
								buf.append( '[' );
							}
							find_square = false;
							continue;
						}
					}
					else if( find_angle ){
						word.setLength( 0 );
						if( angle_index > 0 ){
							i = angle_index;
							angle_index = 0;
							buf.append( '<' );
						}
						find_angle = false;
						continue;
					}
					else {
						buf.append( c );
						continue;
					}
					break;

				default:
					if( find_square || find_angle ){
						word.append( c );
					}
					else {
						buf.append( c );
					}
					break;
				}
				// At the last character, a reference still open is abandoned and the tail is
				// rescanned, so "a<b" comes back as "a<b".
				if( i == source.length() - 1 ){
					if( find_square ){
						word.setLength( 0 );
						if( angle_index > 0 ){
							i = angle_index;
							angle_index = 0;
							buf.append( '[' );
						}
						find_square = false;
					}
					else if( find_angle ){
						word.setLength( 0 );
						if( angle_index > 0 ){
							i = angle_index;
							angle_index = 0;
							buf.append( '<' );
						}
						find_angle = false;
					}
				}
			}
		}
		return buf.toString();
	}
	/**
	 * Parses comma separated key=value pairs; a backslash escapes the next character.
	 */
	public HashMap parseProperties( String source ){
		// For example, "a=1,b=x\,y,c=2=3" gives a=1, b=x,y and c=2=3. Only the first '=' in a pair
		// splits it, an escaped comma stays in the value, keys and values are not trimmed, and a
		// repeated key keeps its last value.
		StringBuffer sb = new StringBuffer();
		boolean in_key = true;
		String key = "";
		HashMap ret = new HashMap();
		boolean find_slash = false;
		for( int i = 0; i < source.length(); i++ ){
			char c = source.charAt( i );
			if( find_slash ){
				sb.append( c );
				find_slash = false;
			}
			else {
				switch( c ){
				case '\\':
					find_slash = true;
					break;
				case '=':
					if( in_key ){
						key = sb.toString();
						sb.setLength( 0 );
						in_key = false;
					}
					else {
						sb.append( c );
					}
					break;
				case ',':
					if( in_key ){
						key = "";
					}
					else {
						ret.put( key, sb.toString() );
						sb.setLength( 0 );
						in_key = true;
						key = "";
					}
					break;
				default:
					sb.append( c );
					break;
				}
			}
		}
		// The final pair has no trailing comma, so it is stored here. A trailing "a=" stores a
		// with an empty value, while text after the last comma with no '=' is dropped.
		if( key.length() > 0 ){
			ret.put( key, sb.toString() );
		}
		return ret;
	}
	/**
	 * Uses the same grammar as parseProperties but keeps every pair in input order, duplicates
	 * included, as two parallel arrays. Element 0 holds the keys and element 1 the values, which
	 * is the shape the SOAP module passes to invoke.
	 */
	public String[][] parseProp( String source ){
		ArrayList alk = new ArrayList();
		ArrayList alv = new ArrayList();
		StringBuffer sb = new StringBuffer();
		boolean in_key = true;
		String key = "";
		boolean find_slash = false;
		for( int i = 0; i < source.length(); i++ ){
			char c = source.charAt( i );
			if( find_slash ){
				sb.append( c );
				find_slash = false;
			}
			else {
				switch( c ){
				case '\\':
					find_slash = true;
					break;
				case '=':
					if( in_key ){
						key = sb.toString();
						sb.setLength( 0 );
						in_key = false;
					}
					else {
						sb.append( c );
					}
					break;
				case ',':
					if( in_key ){
						key = "";
					}
					else {
						alk.add( key );
						alv.add( sb.toString() );
						sb.setLength( 0 );
						in_key = true;
						key = "";
					}
					break;
				default:
					sb.append( c );
					break;
				}
			}
		}
		if( key.length() > 0 ){
			alk.add( key );
			alv.add( sb.toString() );
		}
		String[] sk = new String[alk.size()];
		alk.toArray( sk );
		String[] sv = new String[alv.size()];
		alv.toArray( sv );
		return new String[][]{ sk, sv };
	}

	/**
	 * Builds positional names in0, in1 and so on: length 3 gives {"in0", "in1", "in2"} and 0 gives
	 * an empty array. A negative length throws NegativeArraySizeException.
	 */
	public static String[] getKeyNames( int length ){
		String[] ret = new String[ length ];
		for( int i = 0; i < length; i++ ){
			ret[i] = "in" + i;
		}
		return ret;
	}

	public BrIvrFlow getRootFlow(){
		return rootFlow;
	}
	public void setRootFlow( BrIvrFlow flow ){
		rootFlow = flow;
	}
	public BrIvrFlow getCurrentFlow(){
		return currentFlow;
	}
	/**
	 * Returns the flow being replaced, so a caller can restore it afterwards.
	 */
	public BrIvrFlow setCurrentFlow( BrIvrFlow flow ){
		final BrIvrFlow old = currentFlow;
		currentFlow = flow;
		return old;
	}
	public BrIvrModule getCurrentModule(){
		return currentModule;
	}
	public void setCurrentModule( BrIvrModule module ){
		currentModule = module;
	}
	/**
	 * Returns the live log list, not a copy; setResult adds entries in the form
	 * label:escapedResult;.
	 */
	public List getLog(){
		return alLog;
	}

	/**
	 * Each built-in definition pairs script text, which reads its settings back through the
	 * runner's getProperty, with parameter definitions named after those settings and with jump
	 * definitions.
	 */
	private static BrIvrModuleDefine simplePromptModule(){
		String module_name = "Prompt";
		String desc = "Play pre-recorded sound file(s).";
		String script = "var r = ivr.getFlowRunner();\n"
			+ "var prompt = r.getProperty(\"prompt\");\n"
			+ "var stop_by_dtmf = r.getProperty(\"stop_by_dtmf\").equalsIgnoreCase(\"no\");\n"
			+ "ivr.play(prompt,stop_by_dtmf);\n";
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( module_name, script, desc, 0x9DC36E, 1, "@prompt.png", 1, 1, 1 );
		BrIvrParamDefine bipd;
		BrIvrJumpDefine bijd;

		// A parameter's first argument is the key its script reads with getProperty, so renaming
		// one side alone leaves the script reading null.
		bipd = new BrIvrParamDefine( "prompt", "Prompt", 2, "", "^.*$", "Prompt" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "stop_by_dtmf", "Stop by DTMF", 3, "No", "^.*$", "If Yes, prompt will be stopped by DTMF." );
		bimd.params.add( bipd );

		// A single jump with the catch-all pattern ^.*$.
		bijd = new BrIvrJumpDefine( "^.*$", "Next Module", "Next Module" );
		bimd.jumps.add( bijd );
		return bimd;
	}

	/**
	 * Plays the prompt, then plays the pre-recording prompt when that setting is non-empty. It
	 * then records to the given file with the timeout converted by Number, and clears buffered
	 * DTMF afterwards.
	 */
	private static BrIvrModuleDefine recordingModule(){
		String name = "Voice Rec (File)";
		String desc = "Play pre-recorded sound file(s) and record voice. Recorded voice will be stored as a file at specified location.";
		String script = "var r = ivr.getFlowRunner();\n"
			+ "ivr.play(r.getProperty(\"prompt\"),r.getProperty(\"stop_prompt_by_dtmf\").equalsIgnoreCase(\"no\"));\n"
			+ "var psr = r.getProperty(\"prompt_start_recording\");\n"
			+ "if( psr.length() > 0 ){\n"
			+ "\tivr.play(psr,false);\n"
			+ "}\n"
			+ "var timeout = r.getProperty( \"timeout\" );\n"
			+ "var t = Number( timeout );\n"
			+ "ivr.record(r.getProperty(\"file\"),t,r.getProperty(\"termdtmf\"));\n"
			+ "ivr.clearDTMFBuffer();\n"
			+ ";";
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( name, script, desc, 0xE6535D, 1, "@recording_file.png", 1, 1, 1 );
		BrIvrParamDefine bipd;
		BrIvrJumpDefine bijd;

		bipd = new BrIvrParamDefine( "prompt", "Prompt", 2, "", "^.*$", "Prompt" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "stop_prompt_by_dtmf", "Stop prompt by DTMF", 3, "No", "^.*$", "If Yes, prompt will be stopped by DTMF." );
		bimd.params.add( bipd );
		// Defaults to {tone}; an empty value skips the second play in the script.
		bipd = new BrIvrParamDefine( "prompt_start_recording", "Prompt before recording", 2, "{tone}", "^.*$", "" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "file", "File to store", 1, "", "^.*$", "File Name" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "timeout", "Time out", 1, "30000", "^.*$", "" );
		bimd.params.add( bipd );
		// Accepts only the DTMF keys 0-9, *, # and A-D in either case, and also accepts an empty
		// value.
		bipd = new BrIvrParamDefine( "termdtmf", "Terminator DTMF", 1, "#", "^[#*0123456789ABCDabcd]*$", "" );
		bimd.params.add( bipd );

		bijd = new BrIvrJumpDefine( "^.*$", "Next Module", "Next Module" );
		bimd.jumps.add( bijd );
		return bimd;
	}

	/**
	 * Works like the file recording module, but passes the user setting to ivr.recordVoicemail.
	 * The email flag is true only when that setting is non-empty and equals yes, ignoring case.
	 */
	private static BrIvrModuleDefine recordingVoicemailModule(){
		String name = "Voice Rec (Voicemail)";
		String desc = "Play pre-recorded sound file(s) and record voice. Recorded voice will be stored as a voicemail file under specified PBX user.";
		String script = "var r = ivr.getFlowRunner();\n"
			+ "ivr.play(r.getProperty(\"prompt\"),r.getProperty(\"stop_prompt_by_dtmf\").equalsIgnoreCase(\"no\"));\n"
			+ "var psr = r.getProperty(\"prompt_start_recording\");\n"
			+ "if( psr.length() > 0 ){\n"
			+ "\tivr.play(psr,false);\n"
			+ "}\n"
			+ "var timeout = r.getProperty( \"timeout\" );\n"
			+ "var t = Number( timeout );\n"
				+ "var email = r.getProperty(\"email\");\n"
				+ "ivr.recordVoicemail(r.getProperty(\"user\"),t,r.getProperty(\"termdtmf\"),null,email&& email.equalsIgnoreCase(\"yes\" ));\n"
			+ "ivr.clearDTMFBuffer();\n"
			;
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( name, script, desc, 0xE6535D, 1, "@recording_vm.png", 1, 1, 1 );
		BrIvrParamDefine bipd;
		BrIvrJumpDefine bijd;

		bipd = new BrIvrParamDefine( "prompt", "Prompt", 2, "", "^.*$", "Prompt" );
		bimd.params.add( bipd );

		bipd = new BrIvrParamDefine( "stop_prompt_by_dtmf", "Stop prompt by DTMF", 3, "No", "^.*$", "If Yes, prompt will be stopped by DTMF." );
		bimd.params.add( bipd );

		bipd = new BrIvrParamDefine( "prompt_start_recording", "Prompt before recording", 2, "{tone}", "^.*$", "" );
		bimd.params.add( bipd );

		bipd = new BrIvrParamDefine( "user", "User", 1, "", "^.*$", "" );
		bimd.params.add( bipd );

		// Unlike the file recording module, which accepts any text here, this timeout must be
		// digits only.
		bipd = new BrIvrParamDefine( "timeout", "Time out", 1, "30000", "^[0-9]+$", "" );
		bimd.params.add( bipd );

		bipd = new BrIvrParamDefine( "termdtmf", "Terminator DTMF", 1, "#", "^[#*0123456789ABCDabcd]*$", "" );
		bimd.params.add( bipd );

		bipd = new BrIvrParamDefine( "email", "Email Notification", 3, "No", "^.*$", "Send Email Notification" );
		bimd.params.add( bipd );

		bijd = new BrIvrJumpDefine( "^.*$", "Next Module", "Next Module" );
		bimd.jumps.add( bijd );
		return bimd;
	}
	/**
	 * Passes language, prompt name, timeout, terminator and description to ivr.recordPrompt after
	 * the same two prompt plays as the other recording modules.
	 */
	private static BrIvrModuleDefine recordingPromptModule(){
		String module_name = "Voice Rec (Prompt)";
		String desc = "Play pre-recorded sound file(s) and record voice. Recorded voice will be stored as a prompt file at the [Voice Prompt] list.";
		String script = "var r = ivr.getFlowRunner();\n"
			+ "ivr.play(r.getProperty(\"prompt\"),r.getProperty(\"stop_prompt_by_dtmf\").equalsIgnoreCase(\"no\"));\n"
			+ "var psr = r.getProperty(\"prompt_start_recording\");\n"
			+ "if( psr.length() > 0 ){\n"
			+ "\tivr.play(psr,false);\n"
			+ "}\n"
			+ "var timeout = Number( r.getProperty( \"timeout\" ) );\n"
			+ "ivr.recordPrompt(r.getProperty(\"language\"),r.getProperty(\"promptname\"),timeout,r.getProperty(\"termdtmf\"),r.getProperty(\"filedesc\"));\n"
			+ "ivr.clearDTMFBuffer();\n";
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( module_name, script, desc, 0xE6535D, 1, "@recording_prompt.png", 1, 1, 1 );
		BrIvrParamDefine bipd;
		BrIvrJumpDefine bijd;

		bipd = new BrIvrParamDefine( "prompt", "Prompt", 2, "", "^.*$", "Prompt" );
		bimd.params.add( bipd );

		bipd = new BrIvrParamDefine( "stop_prompt_by_dtmf", "Stop prompt by DTMF", 3, "No", "^.*$", "If Yes, prompt will be stopped by DTMF." );
		bimd.params.add( bipd );

		bipd = new BrIvrParamDefine( "prompt_start_recording", "Prompt before recording", 2, "{tone}", "^.*$", "" );
		bimd.params.add( bipd );

		// Must start with a lowercase letter or digit and continue with lowercase letters, digits
		// or '_'; the prompt name below uses the same rule.
		bipd = new BrIvrParamDefine( "language", "Language", 1, "", "^[0-9a-z][_0-9a-z]*$", "" );
		bimd.params.add( bipd );

		bipd = new BrIvrParamDefine( "promptname", "Prompt Name", 1, "", "^[0-9a-z][_0-9a-z]*$", "" );
		bimd.params.add( bipd );

		bipd = new BrIvrParamDefine( "timeout", "Time out", 1, "30000", "^[0-9]+$", "" );
		bimd.params.add( bipd );

		bipd = new BrIvrParamDefine( "termdtmf", "Terminator DTMF", 1, "#", "^[#*0123456789ABCDabcd]*$", "" );
		bimd.params.add( bipd );

		bipd = new BrIvrParamDefine( "filedesc", "File Description", 1, "", "^.*$", "" );
		bimd.params.add( bipd );

		bijd = new BrIvrJumpDefine( "^.*$", "Next Module", "Next Module" );
		bimd.jumps.add( bijd );
		return bimd;
	}

	/**
	 * Runs ivr.dropcall and defines no parameters or jumps.
	 */
	private static BrIvrModuleDefine hangupModule(){
		String name = "Disconnect";
		String desc = "Hang up the call. ";
		String script = "ivr.dropcall();\n";
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( name, script, desc, 0xEE8C3B, 1, "@hangup.png", 1, 1, 1 );
		return bimd;
	}
	/**
	 * Reads the response code and reason, passes both to ivr.reject, and defines no jumps.
	 */
	private static BrIvrModuleDefine rejectModule(){
		String name = "Reject";
		String desc = "Reject the call. ";
		String script = "var r = ivr.getFlowRunner();\n"
			+ "var rescode = r.getProperty( \"rescode\" );\n"
			+ "var reason = r.getProperty(\"reason\");\n"
			+ "ivr.reject( rescode, reason );\n";
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( name, script, desc, 0xEE8C3B, 1, "@hangup.png", 1, 1, 1 );
		BrIvrParamDefine bipd;
		// Accepts one to three digits, so 486 passes and 4860 does not.
		bipd = new BrIvrParamDefine( "rescode", "Response Code", 1, "", "^[0-9]{1,3}?$", "Response Code" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "reason", "Reason", 1, "", "^.*$", "Reason(SIP Header)" );
		bimd.params.add( bipd );
		return bimd;
	}
	/**
	 * Calls ivr.answer and continues through one catch-all jump.
	 */
	private static BrIvrModuleDefine pickupModule(){
		String name = "Answer";
		String desc = "Call will be answered with this module when [Auto Answer] = no is selected at IVR settings.";
		String script = "ivr.answer();\n";
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( name, script, desc, 0x53BA92, 1, "@answer.png", 1, 1, 1 );
		BrIvrJumpDefine bijd;
		bijd = new BrIvrJumpDefine( "^.*$", "Next Module", "Next Module" );
		bimd.jumps.add( bijd );
		return bimd;
	}
	/**
	 * Passes the chosen code to ivr.response18x, with the SDP flag true when the Add SDP setting
	 * equals yes, ignoring case.
	 */
	private static BrIvrModuleDefine response18xModule(){
		String name = "Response 18x";
		String desc = "Return response 18x when the call is not answered.";
		String script = "var r = ivr.getFlowRunner();\n"
			+ "var rescode = r.getProperty( \"rescode\" );\n"
			+ "var sdp = r.getProperty(\"sdp\").equalsIgnoreCase(\"yes\");\n"
			+ "ivr.response18x( rescode, sdp );\n";
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( name, script, desc, 0x53BA92, 1, "@response18x.png", 1, 1, 1 );
		BrIvrParamDefine bipd;
		// Accepts "18" or 180 to 189.
		bipd = new BrIvrParamDefine( "rescode", "Response Code", 1, "", "^18[0-9]?$", "Response Code (18x)" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "sdp", "Add SDP", 3, "Yes", "^.*$", "" );
		bimd.params.add( bipd );
		BrIvrJumpDefine bijd;
		bijd = new BrIvrJumpDefine( "^.*$", "Next Module", "Next Module" );
		bimd.jumps.add( bijd );
		return bimd;
	}

	/**
	 * Passes prompt, maximum length, timeout, terminator and the remove-terminator flag to
	 * ivr.playAndInput, and stores its return value with setResult under this module's prefix.
	 */
	private static BrIvrModuleDefine simpleInputModule(){
		String module_name = "DTMF Input";
		String desc = "Accept DTMF (digit) entries.";
		String script = "var r = ivr.getFlowRunner();\n"
			+ "var prompt = r.getProperty(\"prompt\");\n"
			+ "var max_dtmf_length = r.getProperty( \"max_dtmf_length\" );\n"
			+ "var timeout = r.getProperty( \"timeout\" );\n"
			+ "var termdtmf = r.getProperty(\"termdtmf\");\n"
			+ "var removeTerm = r.getProperty(\"remove_term\").equalsIgnoreCase(\"yes\");\n"
			+ "var result = ivr.playAndInput(prompt,max_dtmf_length,timeout,termdtmf,removeTerm);\n"
			+ "r.setResult( result );\n"
			;
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( module_name, script, desc, 0x7783B9, 1, "@input.png", 1, 0, 0 );
		BrIvrParamDefine bipd;
		BrIvrJumpDefine bijd;

		bipd = new BrIvrParamDefine( "prompt", "Prompt", 2, "", "^.*$", "Prompt" );
		bimd.params.add( bipd );
		// Maximum length is limited to one to three digits, and the timeout below to one to ten
		// digits.
		bipd = new BrIvrParamDefine( "max_dtmf_length", "Max DTMF Length", 1, "10", "^[0-9]{1,3}$", "" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "timeout", "Time out", 1, "30000", "^[0-9]{1,10}$", "" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "termdtmf", "Terminator DTMF", 1, "#", "^[#*0123456789ABCDabcd]*$", "" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "remove_term", "Remove Terminator", 3, "Yes", "^.*$", "" );
		bimd.params.add( bipd );

		// Twelve jumps: the first has the catch-all pattern ^.*$ and the other eleven start with
		// empty patterns.
		bijd = new BrIvrJumpDefine( "^.*$", "Jump 1", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 2", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 3", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 4", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 5", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 6", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 7", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 8", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 9", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 10", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 11", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 12", "" );
		bimd.jumps.add( bijd );
		return bimd;
	}

	/**
	 * Evaluates the configured script text. If that code left the result at RESULT_RUNNING, the
	 * value of its last expression, turned into a string, becomes the result. A different result
	 * that the code set itself with setResult is kept.
	 */
	private static BrIvrModuleDefine scriptModule(){
		String module_name = "Script";
		String desc = "Execute script specified at the module settings.";
		String script = "var runner = ivr.getFlowRunner();\n"
			+ "var res = eval( \"\" + runner.getProperty( \"script\" ) );\n"
			+ "if( com.galvetix.pbx.vm.designer.FlowRunner.RESULT_RUNNING.equals( runner.getResult() ) ){ \n"
			+ "runner.setResult( \"\" + res );\n"
			+ "}";
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( module_name, script, desc, 0x349ED3, 1, "@script.png", 1, 0, 0 );
		BrIvrParamDefine bipd;
		BrIvrJumpDefine bijd;

		bipd = new BrIvrParamDefine( "script", "Script", 5, "", "^.*$", "" );
		bimd.params.add( bipd );

		bijd = new BrIvrJumpDefine( "^.*$", "Jump 1", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 2", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 3", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 4", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 5", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 6", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 7", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 8", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 9", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 10", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 11", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 12", "" );
		bimd.jumps.add( bijd );
		return bimd;
	}

	/**
	 * Reads the target flow name and properties text and calls exec on this runner, so the target
	 * runs under the current paramPrefix and its failures reach this script.
	 */
	private static BrIvrModuleDefine jumpModule(){
		String module_name = "Jump to Flow";
		String desc = "Jump to another flow.";
		String script = "var r = ivr.getFlowRunner();\n"
			+ "var flow = r.getProperty(\"flowname\");\n"
			+ "var params = r.getProperty(\"properties\");\n"
			+ "r.exec( flow, params );\n"
			;
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( module_name, script, desc, 0xB35986, 1, "@flow.png", 1, 0, 0 );
		BrIvrParamDefine bipd;
		BrIvrJumpDefine bijd;

		bipd = new BrIvrParamDefine( "flowname", "Flow Name", 1, "", "^.*$", "" );
		bimd.params.add( bipd );

		bipd = new BrIvrParamDefine( "properties", "Properties", 1, "", "^.*$", "" );
		bimd.params.add( bipd );

		bijd = new BrIvrJumpDefine( "^.*$", "Jump 1", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 2", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 3", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 4", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 5", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 6", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 7", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 8", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 9", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 10", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 11", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 12", "" );
		bimd.jumps.add( bijd );
		return bimd;
	}
	/**
	 * Runs the SQL on the named database with auto-commit on, and stores the first column of the
	 * first row, or an empty string when there are no rows. Statement, result set and connection
	 * are passed to db.close and db.closeConnection in finally, whether or not the query succeeds.
	 */
	private static BrIvrModuleDefine queryModule(){
		String module_name = "SQL Query";
		String desc = "Query Database with SQL Statement.";
		String script = "var r = ivr.getFlowRunner();\n"
			+ "var sql = r.getProperty( \"sql\" );\n"
			+ "var db_name = r.getProperty( \"db_name\" );\n"
			+ "var db = ivr.getDb( db_name );\n"
			+ "var con = db.getConnection();\n"
			+ "var st = null;\n"
			+ "var rs = null;\n"
			+ "var res = \"\";\n"
			+ "try{\n"
			+ "\tcon.setAutoCommit( true );\n"
			+ "\tst = con.createStatement();\n"
			+ "\trs = st.executeQuery( sql );\n"
			+ "\tif( rs.next() ){\n"
			+ "\t\tres = rs.getString( 1 );\n"
			+ "\t}\n"
			+ "}finally{\n"
			+ "\tdb.close( st, rs );\n"
			+ "\tdb.closeConnection( con );\n"
			+ "}\n"
			+ "r.setResult( res );\n"
			;
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( module_name, script, desc, 0xE068A1, 1, "@query.png", 1, 0, 0 );
		BrIvrParamDefine bipd;
		BrIvrJumpDefine bijd;
		bipd = new BrIvrParamDefine( "sql", "SQL", 1, "", "^.*$", "" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "db_name", "Database", 1, "", "^.*$", "" );
		bimd.params.add( bipd );
		bijd = new BrIvrJumpDefine( "^.*$", "Jump 1", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 2", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 3", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 4", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 5", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 6", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 7", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 8", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 9", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 10", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 11", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 12", "" );
		bimd.jumps.add( bijd );
		return bimd;
	}

	/**
	 * Calls a SOAP method with parameters parsed by parseProp and stores sr.getResultList() as the
	 * result. A timeout that converts to 0 or less, including an empty setting since Number("") is
	 * 0, falls back to the SoapClient defaults. A session disconnect is rethrown; any other
	 * failure becomes the result "Error:" plus the Java exception message.
	 */
	private static BrIvrModuleDefine soapModule(){
		String module_name = "SOAP";
		String desc = "SOAP Web Service.";
		String script = "var r = ivr.getFlowRunner();\n"
			+ "try{\n"
			+ "\tvar url = r.getProperty( \"url\" );\n"
			+ "\tvar timeout_connect = Number( r.getProperty( \"timeout_connect\" ) );\n"
			+ "\tif( timeout_connect <= 0 ){\n"
			+ "\t\ttimeout_connect = com.galvetix.net.soap.SoapClient.TIMEOUT_CONNECT;\n"
			+ "\t}\n"
			+ "\tvar timeout_read = Number( r.getProperty( \"timeout_read\" ) );\n"
			+ "\tif( timeout_read <= 0 ){\n"
			+ "\t\ttimeout_read = com.galvetix.net.soap.SoapClient.TIMEOUT_READ;\n"
			+ "\t}\n"
			+ "\tvar c = new com.galvetix.net.soap.SoapClient( url, timeout_connect, timeout_read );\n"
			+ "\tvar namespace = r.getProperty( \"namespace\" );\n"
			+ "\tvar method = r.getProperty( \"method\" );\n"
			+ "\tvar param = r.getProperty( \"params\" );\n"
			+ "\tvar hp = r.parseProp( param );\n"
			+ "\tvar sr = c.invoke( namespace, method, hp[0], hp[1], true );\n"
			+ "\tr.setResult( sr.getResultList() );\n"
			+ "}catch( e if e.javaException instanceof com.galvetix.pbx.common.SessionDisconnectedException ){\n"
			+ "\tthrow e;\n"
			+ "}catch( e ){\n"
			+ "\tr.setResult( \"Error:\" + e.javaException.getMessage() );\n"
			+ "}\n"
			;
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( module_name, script, desc, 0xA97F7D, 1, "@soap.png", 1, 0, 0 );
		BrIvrParamDefine bipd;
		BrIvrJumpDefine bijd;
		bipd = new BrIvrParamDefine( "url", "URL", 1, "", "^.*$", "" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "namespace", "Name Space", 1, "", "^.*$", "" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "method", "Method", 1, "", "^.*$", "" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "params", "Parameters", 1, "", "^.*$", "" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "timeout_connect", "Connect Timeout", 1, "2000", "^[0-9]{1,10}$", "" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "timeout_read", "Read Timeout", 1, "2000", "^[0-9]{1,10}$", "" );
		bimd.params.add( bipd );

		bijd = new BrIvrJumpDefine( "^.*$", "Jump 1", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 2", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 3", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 4", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 5", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 6", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 7", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 8", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 9", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 10", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 11", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "", "Jump 12", "" );
		bimd.jumps.add( bijd );
		return bimd;
	}



	/**
	 * Maps the type text to a number: "Blind Transfer (Media before answer)" gives 2, "Blind
	 * Transfer" gives 1 and anything else gives 0. After a true result with type 1 or 2, the
	 * script also calls ivr.dropcall, and the outcome is then stored as the result.
	 */
	private static BrIvrModuleDefine transferModule(){
		String name = "Call Transfer";
		String desc = "Start attended transfer.";
		String script = "var r = ivr.getFlowRunner();\n"
			+ "var number = r.getProperty(\"number\");\n"
			+ "var timeout = r.getProperty( \"timeout\" );\n"
			+ "var t = Number( timeout );\n"
			+ "var type = r.getProperty(\"transfer_type\");\n"
			+ "var ntype = 0;\n"
			+ "if( \"Blind Transfer (Media before answer)\" == type ){\n"
			+ "  ntype = 2;\n"
			+ "}else if( \"Blind Transfer\" == type ){\n"
			+ "  ntype = 1;\n"
			+ "}"
			+ "var result = ivr.transfer( number, t, ntype );\n"
			+ "ivr.clearDTMFBuffer();\n"
			+ "if( result == true && ( ntype == 1 || ntype == 2 ) ){\n"
			+ "ivr.dropcall();\n"
			+ "}\n"
			+ "r.setResult( result );\n"
			;
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( name,
			script,
			desc,
			0x3C6356,
			1,
			"@transfer.png",
			0,
			1,
			1
			);
		BrIvrParamDefine bipd;
		bipd = new BrIvrParamDefine( "number", "Number", 1, "", "^.*$", "Destination number" );
		bimd.params.add( bipd );
		bipd = new BrIvrParamDefine( "timeout", "Time out", 1, "30000", "^[0-9]{1,10}$", "" );
		bimd.params.add( bipd );
		// For this parameter the fifth argument is a ';'-separated list of choices instead of a
		// pattern. The script compares against these exact labels, so renaming a choice here needs
		// the same change in the script text.
		bipd = new BrIvrParamDefine( "transfer_type", "Type", 4, "Attended Transfer", "Attended Transfer;Blind Transfer;Blind Transfer (Media before answer);", "" );
		bimd.params.add( bipd );
		BrIvrJumpDefine bijd;
		// Two jumps with the patterns true and false, instead of a single catch-all.
		bijd = new BrIvrJumpDefine( "true", "Succeeded", "" );
		bimd.jumps.add( bijd );
		bijd = new BrIvrJumpDefine( "false", "Failed", "" );
		bimd.jumps.add( bijd );
		return bimd;
	}
	/**
	 * Calls ivr.cancelTransfer and continues through one catch-all jump.
	 */
	private static BrIvrModuleDefine cancelTransferModule(){
		String name = "Cancel Call Transfer";
		String desc = "Back to the conversation with the original party.";
		// cancel attended transfer
		String script = "ivr.cancelTransfer();\n";
		BrIvrModuleDefine bimd = new BrIvrModuleDefine( name, script, desc, 0x76375D, 1, "@cancel_transfer.png", 1, 1, 1 );
		BrIvrJumpDefine bijd;
		bijd = new BrIvrJumpDefine( "^.*$", "Next Module", "Next Module" );
		bimd.jumps.add( bijd );
		return bimd;
	}

	/**
	 * Category "Basic" with type 1, holding all fifteen built-ins in this order; each call builds
	 * new definition objects.
	 */
	static public BrIvrCategoryDefine getBasicCategory(){
		BrIvrCategoryDefine cat = new BrIvrCategoryDefine( "Basic" );
		cat.type = 1;
		cat.moduleList.add( simplePromptModule() );
		cat.moduleList.add( recordingModule() );
		cat.moduleList.add( recordingVoicemailModule() );
		cat.moduleList.add( recordingPromptModule() );
		cat.moduleList.add( simpleInputModule() );
		cat.moduleList.add( pickupModule() );
		cat.moduleList.add( response18xModule() );
		cat.moduleList.add( transferModule() );
		cat.moduleList.add( cancelTransferModule() );
		cat.moduleList.add( hangupModule() );
		cat.moduleList.add( rejectModule() );
		cat.moduleList.add( scriptModule() );
		cat.moduleList.add( jumpModule() );
		cat.moduleList.add( queryModule() );
		cat.moduleList.add( soapModule() );
		return cat;
	}
	/**
	 * Holds the same fifteen built-ins as getBasicCategory, built anew on each call and keyed by
	 * each definition's type field. getModuleDefine merges this map over the template note's
	 * entries.
	 */
	static public HashMap getDefaultModules(){
		HashMap hm = new HashMap();
		BrIvrModuleDefine md;
		md = simplePromptModule();
		hm.put( md.type, md );
		md = recordingModule();
		hm.put( md.type, md );
		md = recordingVoicemailModule();
		hm.put( md.type, md );
		md = recordingPromptModule();
		hm.put( md.type, md );
		md = hangupModule();
		hm.put( md.type, md );
		md = rejectModule();
		hm.put( md.type, md );
		md = pickupModule();
		hm.put( md.type, md );
		md = response18xModule();
		hm.put( md.type, md );
		md = simpleInputModule();
		hm.put( md.type, md );
		md = scriptModule();
		hm.put( md.type, md );
		md = jumpModule();
		hm.put( md.type, md );
		md = queryModule();
		hm.put( md.type, md );
		md = soapModule();
		hm.put( md.type, md );
		md = transferModule();
		hm.put( md.type, md );
		md = cancelTransferModule();
		hm.put( md.type, md );
		return hm;
	}
	final private static String scr_play = "var r = ivr.getFlowRunner();\n"
		+ "var prompt = r.getProperty(\"prompt\");\n"
		+ "var stop_by_dtmf = r.getProperty(\"stop_by_dtmf\").equalsIgnoreCase(\"no\");\n"
		+ "ivr.play(prompt,stop_by_dtmf);\n";
	final private static String scr_record = "var r = ivr.getFlowRunner();\n"
		+ "ivr.play(r.getProperty(\"prompt\"),r.getProperty(\"stop_prompt_by_dtmf\").equalsIgnoreCase(\"no\"));\n"
		+ "var psr = r.getProperty(\"prompt_start_recording\");\n"
		+ "if( psr.length() > 0 ){\n"
		+ "\tivr.play(psr,false);\n"
		+ "}\n"
		+ "var timeout = r.getProperty( \"timeout\" );\n"
		+ "var t = Number( timeout );\n"
		+ "ivr.record(r.getProperty(\"file\"),t,r.getProperty(\"termdtmf\"));\n"
		+ "ivr.clearDTMFBuffer();\n"
		+ ";";
	final private static String scr_recordVoicemail = "var r = ivr.getFlowRunner();\n"
		+ "ivr.play(r.getProperty(\"prompt\"),r.getProperty(\"stop_prompt_by_dtmf\").equalsIgnoreCase(\"no\"));\n"
		+ "var psr = r.getProperty(\"prompt_start_recording\");\n"
		+ "if( psr.length() > 0 ){\n"
		+ "\tivr.play(psr,false);\n"
		+ "}\n"
		+ "var timeout = r.getProperty( \"timeout\" );\n"
		+ "var t = Number( timeout );\n"
			+ "var email = r.getProperty(\"email\");\n"
			+ "ivr.recordVoicemail(r.getProperty(\"user\"),t,r.getProperty(\"termdtmf\"),null,email&& email.equalsIgnoreCase(\"yes\" ));\n"
		+ "ivr.clearDTMFBuffer();\n"
		;
	final private static String scr_recordPrompt = "var r = ivr.getFlowRunner();\n"
		+ "ivr.play(r.getProperty(\"prompt\"),r.getProperty(\"stop_prompt_by_dtmf\").equalsIgnoreCase(\"no\"));\n"
		+ "var psr = r.getProperty(\"prompt_start_recording\");\n"
		+ "if( psr.length() > 0 ){\n"
		+ "\tivr.play(psr,false);\n"
		+ "}\n"
		+ "var timeout = Number( r.getProperty( \"timeout\" ) );\n"
		+ "ivr.recordPrompt(r.getProperty(\"language\"),r.getProperty(\"promptname\"),timeout,r.getProperty(\"termdtmf\"),r.getProperty(\"filedesc\"));\n"
		+ "ivr.clearDTMFBuffer();\n";
	final private static String scr_simpleInput = "var r = ivr.getFlowRunner();\n"
		+ "var prompt = r.getProperty(\"prompt\");\n"
		+ "var max_dtmf_length = r.getProperty( \"max_dtmf_length\" );\n"
		+ "var timeout = r.getProperty( \"timeout\" );\n"
		+ "var termdtmf = r.getProperty(\"termdtmf\");\n"
		+ "var removeTerm = r.getProperty(\"remove_term\").equalsIgnoreCase(\"yes\");\n"
		+ "var result = ivr.playAndInput(prompt,max_dtmf_length,timeout,termdtmf,removeTerm);\n"
		+ "r.setResult( result );\n"
		;
	final private static String scr_execflow = "var r = ivr.getFlowRunner();\n"
		+ "var flow = r.getProperty(\"flowname\");\n"
		+ "var params = r.getProperty(\"properties\");\n"
		+ "r.exec( flow, params );\n"
		;
	final private static String scr_query = "var r = ivr.getFlowRunner();\n"
		+ "var sql = r.getProperty( \"sql\" );\n"
		+ "var db_name = r.getProperty( \"db_name\" );\n"
		+ "var db = ivr.getDb( db_name );\n"
		+ "var con = db.getConnection();\n"
		+ "var st = null;\n"
		+ "var rs = null;\n"
		+ "var res = \"\";\n"
		+ "try{\n"
		+ "\tcon.setAutoCommit( true );\n"
		+ "\tst = con.createStatement();\n"
		+ "\trs = st.executeQuery( sql );\n"
		+ "\tif( rs.next() ){\n"
		+ "\t\tres = rs.getString( 1 );\n"
		+ "\t}\n"
		+ "}finally{\n"
		+ "\tdb.close( st, rs );\n"
		+ "\tdb.closeConnection( con );\n"
		+ "}\n"
		+ "r.setResult( res );\n"
		;
	final private static String scr_soap = "var r = ivr.getFlowRunner();\n"
		+ "try{\n"
		+ "\tvar url = r.getProperty( \"url\" );\n"
		+ "\tvar timeout_connect = Number( r.getProperty( \"timeout_connect\" ) );\n"
		+ "\tif( timeout_connect <= 0 ){\n"
		+ "\t\ttimeout_connect = com.galvetix.net.soap.SoapClient.TIMEOUT_CONNECT;\n"
		+ "\t}\n"
		+ "\tvar timeout_read = Number( r.getProperty( \"timeout_read\" ) );\n"
		+ "\tif( timeout_read <= 0 ){\n"
		+ "\t\ttimeout_read = com.galvetix.net.soap.SoapClient.TIMEOUT_READ;\n"
		+ "\t}\n"
		+ "\tvar c = new com.galvetix.net.soap.SoapClient( url, timeout_connect, timeout_read );\n"
		+ "\tvar namespace = r.getProperty( \"namespace\" );\n"
		+ "\tvar method = r.getProperty( \"method\" );\n"
		+ "\tvar param = r.getProperty( \"params\" );\n"
		+ "\tvar hp = r.parseProp( param );\n"
		+ "\tvar sr = c.invoke( namespace, method, hp[0], hp[1], true );\n"
		+ "\tr.setResult( sr.getResultList() );\n"
		+ "}catch( e if e.javaException instanceof com.galvetix.pbx.common.SessionDisconnectedException ){\n"
		+ "\tthrow e;\n"
		+ "}catch( e ){\n"
		+ "\tr.setResult( \"Error:\" + e.javaException.getMessage() );\n"
		+ "}\n"
		;
	final private static String scr_transfer = "var r = ivr.getFlowRunner();\n"
		+ "var number = r.getProperty(\"number\");\n"
		+ "var timeout = r.getProperty( \"timeout\" );\n"
		+ "var t = Number( timeout );\n"
		+ "var type = r.getProperty(\"transfer_type\");\n"
		+ "var ntype = 0;\n"
		+ "if( \"Blind Transfer (Media before answer)\" == type ){\n"
		+ "  ntype = 2;\n"
		+ "}else if( \"Blind Transfer\" == type ){\n"
		+ "  ntype = 1;\n"
		+ "}"
		+ "var result = ivr.transfer( number, t, ntype );\n"
		+ "ivr.clearDTMFBuffer();\n"
		+ "if( result == true && ( ntype == 1 || ntype == 2 ) ){\n"
		+ "ivr.dropcall();\n"
		+ "}\n"
		+ "r.setResult( result );\n"
		;
	final private static String scr_cancelTransfer = "ivr.cancelTransfer();\n";

	/**
	 * Prints a string, its encodeFileName form and the NetUtil.decodeParam result of that form,
	 * then whether the round trip gives back the same string, and exits the JVM.
	 */
	public static void main( String[] args ) throws Exception {
		String str = "";
		System.out.println( str );
		String enc = FileUtil.encodeFileName( str, "UTF8" );
		System.out.println( enc );
		String dec = NetUtil.decodeParam( enc, "UTF8" );
		System.out.println( dec );
		System.out.println( "fin." + str.equals( dec ) );
		System.exit( 0 );
	}
}
