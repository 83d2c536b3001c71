/*
 * Builds an object graph from an XML stream by reflection. unmarshal checks the root element
 * against the target class's @Bind name, then hands the parser to unmarshalInto. unmarshalInto
 * routes attributes to @BindAttr members and child elements to fields or setters, found either
 * from the hyphenated element name or by @Bind. Nested objects and lists recurse through
 * unmarshalInto and unmarshalList, and leaf text is converted by setField or setMethod. Every
 * member lookup is memoized in two class-keyed caches shared by all calls, with sentinel values
 * recording misses. Each recursive walker consumes its own element's end tag, so the caller lowers
 * its depth counter after the call returns.
 */
package com.bralador.mobile.api.binding;

import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All members are static. The tree walking runs inside unmarshalInto and unmarshalList, which are
 * static synchronized, so concurrent unmarshal calls take turns on the class lock while parsing;
 * the cache maps themselves are plain unsynchronized maps.
 */
public class XmlMarshaller {
    
    /**
     * Log tag passed to TDALog when the raw input is logged in unmarshal.
     */
    private static final String TAG = "Connection";
    private static int MAX_LOG_LENGTH; // The maximum # of chars to log; 0 logs everything.

    /**
     * Sentinel stored in a field cache when a lookup found nothing, so a later get can tell
     * "looked up and absent" apart from null, which means "never looked up"; only its identity
     * matters and it is never read or written.
     */
    private static final Field NO_SUCH_FIELD;

    /**
     * Method counterpart of NO_SUCH_FIELD, compared by identity only and never invoked.
     */
    private static final Method NO_SUCH_METHOD;

    private static Map<Class<?>, Map<String, Field>> reflectionFieldCache;

    /**
     * Same shape as the field cache but holds setters and bound methods; the two caches are filled
     * and evicted independently.
     */
    private static Map<Class<?>, Map<String, Method>> reflectionMethodCache;

    static
    {
        try 
        {
            // A Field or Method cannot be constructed directly, so existing members of Integer
            // serve as sentinels; both exist in the standard library, and the catches only turn
            // checked exceptions into an unchecked one that a static initializer may throw.
            NO_SUCH_FIELD = Integer.class.getDeclaredField("MAX_VALUE");
            NO_SUCH_METHOD = Integer.class.getDeclaredMethod("getInteger", String.class);
        }
        catch ( NoSuchMethodException e )
        {
            throw new IllegalStateException(e);
        }
        catch ( NoSuchFieldException e )
        {
            throw new IllegalStateException(e);
        }
        
        // anonymous subclass to enable eldest-entry expunging.
        reflectionFieldCache = new LinkedHashMap<Class<?>, Map<String, Field>>() {

            private static final long serialVersionUID = -7965314308241769927L;

            @Override
            public boolean removeEldestEntry(java.util.Map.Entry<Class<?>, Map<String, Field>> eldest) {
                // The map keeps insertion order, so adding a 21st class drops the class that was
                // inserted first, capping the cache at 20 classes; reading an entry does not
                // refresh its position.
                return size() > 20;
            }
        };
        
        // anonymous subclass to enable eldest-entry expunging.
        reflectionMethodCache = new LinkedHashMap<Class<?>, Map<String, Method>>() {

            private static final long serialVersionUID = -7965314308241769928L;

            @Override
            public boolean removeEldestEntry(java.util.Map.Entry<Class<?>, Map<String, Method>> eldest) {
                // Same 20-class cap for the method cache, counted separately from the field cache.
                return size() > 20;
            }
        };
    }
    
    /**
     * Searches declared fields from clazz upward, stopping before Object, so private fields of
     * superclasses are found too; returns null when no class in the chain declares the name.
     */
    private static Field findField(Class<?> clazz, String name)
    {
        if ( Object.class == clazz )
            return null;
        
        try
        {
            return clazz.getDeclaredField(name);
        }
        catch ( NoSuchFieldException e )
        {
            return findField(clazz.getSuperclass(), name);
        }
    }
    
    /**
     * Returns the first declared method with this name and exactly one parameter, in
     * getDeclaredMethods order, then tries superclasses; overloads that differ only in parameter
     * type resolve to whichever reflection lists first. The thrown exception only routes control
     * to the superclass step.
     */
    private static Method findMethod(Class<?> clazz, String name)
    {
        if ( Object.class == clazz )
            return null;
        
        try
        {
            for ( Method method : clazz.getDeclaredMethods() )
            {
                if ( name.equals(method.getName()) && method.getParameterTypes().length == 1 )
                    return method;
            }
            
            throw new NoSuchMethodException();
        }
        catch ( NoSuchMethodException e )
        {
            return findMethod(clazz.getSuperclass(), name);
        }
    }
    
    private static void setAttribute(Object obj, String name, String value)
    {
        final String attrName = "@" + name;
        Class<?> clazz = obj.getClass();
        Map<String, Field> reflectionFieldCache = getReflectionFieldCache(clazz);
        Field f = reflectionFieldCache.get(attrName);
        
        if ( f == null )
        {
            f = findBoundAttrField(clazz, name);
            
            if ( f != null )
                f.setAccessible(true);
            
            // Caching the miss means the class hierarchy is scanned once per class and attribute
            // name rather than on every element.
            reflectionFieldCache.put(attrName, (f == null) ? NO_SUCH_FIELD : f);
        }
        
        if ( f != null && f != NO_SUCH_FIELD )
        {            
            setField(obj, f, value, attrName);
        }
        else
        {
            Map<String, Method> reflectionMethodCache = getReflectionMethodCache(clazz);
            Method method = reflectionMethodCache.get(attrName);
            
            if ( method == null )
            {
                method = findBoundAttrMethod(clazz, name);
                
                if ( method != null )
                    method.setAccessible(true);
                
                reflectionMethodCache.put(attrName, (method == null) ? NO_SUCH_METHOD : method);
            }
            
            if ( method != null && method != NO_SUCH_METHOD )
                setMethod(obj, method, value, attrName);
        }
    }
    
    private static void setText(Object obj, String value)
    {
        Class<?> clazz = obj.getClass();
        Map<String, Field> reflectionFieldCache = getReflectionFieldCache(clazz);
        Field f = reflectionFieldCache.get("@@text-node@@");
        
        if ( f == null )
        {
            f = findBoundTextField(clazz);
            
            if ( f != null )
                f.setAccessible(true);
            
            reflectionFieldCache.put("@@text-node@@", (f == null) ? NO_SUCH_FIELD : f);
        }
        
        if ( f != null && f != NO_SUCH_FIELD )
        {
            setField(obj, f, value, "@@text-node@@");
        }
        else
        {
            Map<String, Method> reflectionMethodCache = getReflectionMethodCache(clazz);
            Method method = reflectionMethodCache.get("@@text-node@@");
            
            if ( method == null )
            {
                method = findBoundTextMethod(clazz);
                
                if ( method != null )
                    method.setAccessible(true);
                
                reflectionMethodCache.put("@@text-node@@", (method == null) ? NO_SUCH_METHOD : method);
            }
            
            if ( method != null && method != NO_SUCH_METHOD )
                setMethod(obj, method, value, "@@text-node@@");
        }
    }

    private static Field findBoundAttrField(Class<?> clazz, String name)
    {
        if ( Object.class == clazz )
            return null;
        
        Field match = null;
        
        for ( Field f : clazz.getDeclaredFields() )
        {
            BindAttr bindAttr = f.getAnnotation(BindAttr.class);
            
            if ( bindAttr != null && bindAttr.value().equals(name) )
            {
                match = f;
                break;
            }
        }
        
        return (match == null) ? findBoundAttrField(clazz.getSuperclass(), name) : match;
    }
    
    /**
     * Method version of the attribute search, nearest class first; unlike findBoundMethod it does
     * not check the parameter count.
     */
    private static Method findBoundAttrMethod(Class<?> clazz, String name)
    {
        if ( Object.class == clazz )
            return null;
        
        Method match = null;
        
        for ( Method m : clazz.getDeclaredMethods() )
        {
            BindAttr bindAttr = m.getAnnotation(BindAttr.class);
            
            if ( bindAttr != null && bindAttr.value().equals(name) )
            {
                match = m;
                break;
            }
        }
        
        return (match == null) ? findBoundAttrMethod(clazz.getSuperclass(), name) : match;
    }
    
    private static Field findBoundTextField(Class<?> clazz)
    {
        if ( Object.class == clazz )
            return null;
        
        Field match =  null;
        
        for ( Field f : clazz.getDeclaredFields() )
        {
            if ( f.getAnnotation(BindText.class) != null )
            {
                match = f;
                break;
            }
        }
        
        return (match == null) ? findBoundTextField(clazz.getSuperclass()) : match;
    }
    
    private static Method findBoundTextMethod(Class<?> clazz)
    {
        if ( Object.class == clazz )
            return null;
        
        Method match = null;
        
        for ( Method m : clazz.getDeclaredMethods() )
        {
            if ( m.getAnnotation(BindText.class) != null )
            {
                match = m;
                break;
            }
        }
        
        return (match == null) ? findBoundTextMethod(clazz.getSuperclass()) : match;
    }
    
    private static Field findBoundField(Class<?> clazz, String name)
    {
        if ( Object.class == clazz )
            return null;
        
        Field match =  null;
        
        for ( Field f : clazz.getDeclaredFields() )
        {
            Bind bind = f.getAnnotation(Bind.class);
            
            if ( bind != null && bind.value().equals(name) )
            {
                match = f;
                break;
            }
        }
        
        return (match == null) ? findBoundField(clazz.getSuperclass(), name) : match;
    }
    
    /**
     * Requires exactly one parameter because the setter is invoked with the single converted
     * value.
     */
    private static Method findBoundMethod(Class<?> clazz, String name)
    {
        if ( Object.class == clazz )
            return null;
        
        Method match = null;
        
        for ( Method m : clazz.getDeclaredMethods() )
        {
            Bind bind = m.getAnnotation(Bind.class);
            
            if ( bind != null && bind.value().equals(name) && m.getParameterTypes().length == 1 )
            {
                match = m;
                break;
            }
        }
        
        return (match == null) ? findBoundMethod(clazz.getSuperclass(), name) : match;
    }
    
    /**
     * Returns the class's inner map, creating and registering an empty one on first use; a class
     * evicted from the outer map gets a fresh empty map later and rescans its hierarchy.
     */
    private static Map<String, Field> getReflectionFieldCache(Class<?> clazz)
    {
        Map<String, Field> reflectionFieldCache = XmlMarshaller.reflectionFieldCache.get(clazz);
        
        if ( reflectionFieldCache == null )
        {
            reflectionFieldCache = new HashMap<String, Field>();
            XmlMarshaller.reflectionFieldCache.put(clazz, reflectionFieldCache);
        }
        
        return reflectionFieldCache;
    }
    
    /**
     * Method-cache twin of getReflectionFieldCache, with the same create-on-first-use rule.
     */
    private static Map<String, Method> getReflectionMethodCache(Class<?> clazz)
    {
        Map<String, Method> reflectionMethodCache = XmlMarshaller.reflectionMethodCache.get(clazz);
        
        if ( reflectionMethodCache == null )
        {
            reflectionMethodCache = new HashMap<String, Method>();
            XmlMarshaller.reflectionMethodCache.put(clazz, reflectionMethodCache);
        }
        
        return reflectionMethodCache;
    }
    
    private static Field getField(Object obj, String name)
    {
        Class<?> clazz = obj.getClass();
        Map<String, Field> reflectionFieldCache = getReflectionFieldCache(clazz);
        Field f = reflectionFieldCache.get(name);
        
        if ( f == null )
        {
            String[] parts = name.split("-");
            String[] elements = new String[parts.length - 1];
            System.arraycopy(parts, 1, elements, 0, elements.length);
            // Both branches lowercase the head's first character; a one-character head such as "X"
            // yields just "x".
            String fieldName = new StringBuilder()
                                      .append( (parts[0].length() > 1) 
                                            ? new StringBuilder()
                                                .append(Character.toLowerCase(parts[0].charAt(0)))
                                                .append(parts[0].substring(1))
                                                .toString()
                                            : new StringBuilder()
                                                .append("")
                                                .append(Character.toLowerCase(parts[0].charAt(0)))
                                                .toString()
                                      )
                                    .append(getFieldName(elements))
                                    .toString();
            f = findField(clazz, fieldName);
            
            // try to find focused/bound field if we didn't find a naive, automatically-bound field.
            if ( f == null )
                f = findBoundField(clazz, name);
            
            if ( f != null )
                f.setAccessible(true);
            
            reflectionFieldCache.put(name, (f == null) ? NO_SUCH_FIELD : f);
        }
        
        return (f == NO_SUCH_FIELD) ? null : f;
    }
    
    /**
     * Uppercases the first character of each part and appends the rest: ["postal","code"] gives
     * "PostalCode", and an empty array gives "".
     */
    private static String getFieldName(String[] parts) {
        StringBuilder name = new StringBuilder();
        
        for ( String part : parts )
        {
            name.append(Character.toUpperCase(part.charAt(0)));
            
            if ( part.length() > 1 )
                name.append(part.substring(1));
        }
        
        return name.toString();
    }

    private static Method getSetter(Object obj, String name)
    {
        Class<?> clazz = obj.getClass();
        Map<String, Method> reflectionMethodCache = getReflectionMethodCache(clazz);
        Method m = reflectionMethodCache.get(name);
        
        if ( m == null )
        {
            String[] parts = name.split("-");
            String[] elements = new String[parts.length - 1];
            System.arraycopy(parts, 1, elements, 0, elements.length);
            String methodName = new StringBuilder()
                    .append("set")
                    .append( (parts[0].length() > 1) 
                            ? new StringBuilder()
                                .append(Character.toUpperCase(parts[0].charAt(0)))
                                .append(parts[0].substring(1))
                                .toString()
                            : new StringBuilder()
                                .append("")
                                .append(Character.toUpperCase(parts[0].charAt(0)))
                                .toString()
                    )
                    .append(getFieldName(elements))
                    .toString();
            m = findMethod(clazz, methodName);
            
            if ( m == null )
                m = findBoundMethod(clazz, name);
            
            if ( m != null )
                m.setAccessible(true);
            
            reflectionMethodCache.put(name, (m == null) ? NO_SUCH_METHOD : m);
        }
        
        return (m == NO_SUCH_METHOD) ? null : m;
    }
    
    private synchronized static void unmarshalList(List<Object> list, Class<?> listEntryType, String name, XmlPullParser xpp) throws XmlPullParserException, IOException {
    
        Bind bind = listEntryType.getAnnotation(Bind.class);
        
        if ( bind == null )
            throw new IllegalArgumentException(String.format("%s is not annotated with @Bind", listEntryType));
        
        String bindName = bind.value();

        // When the entry's @Bind name equals the element name, the element itself is one entry.
        // With @Bind("item"), two sibling <item> elements each cause a separate call that adds one
        // entry. A wrapper such as <items><item/><item/></items> goes to the else branch instead.
        if ( bindName.equals(name) )
        {
            try
            {
                // The entry type needs an accessible no-argument constructor; a failure there is
                // rethrown as IllegalStateException.
                Object obj = listEntryType.newInstance();
                unmarshalInto(obj, bindName, xpp);
                list.add(obj);
            }
            catch ( InstantiationException e )
            {
                throw new IllegalStateException(e);
            }
            catch ( IllegalAccessException e )
            {
                throw new IllegalStateException(e);
            }
        }
        else
        {
            // depth counts tags open inside the wrapper. Children with other names are passed over
            // whole, because their nested tags raise and lower depth without ever matching at
            // depth 1.
            int eventType = xpp.next();
            int depth = 0;
            
            while ( eventType != XmlPullParser.END_DOCUMENT )
            {
                switch ( eventType )
                {
                    case XmlPullParser.START_TAG:
                        ++depth;
                        String nestedName = xpp.getName();
    
                        if ( depth == 1 && nestedName.equals(bindName) )
                        {
                            try
                            {
                                Object obj = listEntryType.newInstance();
                                unmarshalInto(obj, bindName, xpp);
                                list.add(obj);
                            }
                            catch ( InstantiationException e )
                            {
                                throw new IllegalStateException(e);
                            }
                            catch ( IllegalAccessException e )
                            {
                                throw new IllegalStateException(e);
                            }
                            
                            // unmarshalInto() consumed the entry's end tag, so step back out here.
                            --depth;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endName = xpp.getName();
                        
                        // Returns at the wrapper's own end tag and leaves the parser on it, which
                        // is why unmarshalInto lowers its depth after this call.
                        if ( depth == 0 && name.equals(endName) )
                            return;
                        
                        --depth;
                        break;
                }
                
                eventType = xpp.next();
            }
        }
    }
    
    /**
     * Called with the parser on obj's start tag. It applies the attributes, then reads events
     * until obj's end tag arrives at depth 0. depth counts open child tags. text gathers
     * characters since the last start tag and is nulled after every end tag, so only leaf text
     * reaches a field, a setter or setText.
     */
    private synchronized static void unmarshalInto(Object obj, String name, XmlPullParser xpp) throws XmlPullParserException, IOException {
    
        StringBuilder text = new StringBuilder();
        int attrCount = xpp.getAttributeCount();
        int i = 0;
        
        while ( i < attrCount )
        {
            String attrName = xpp.getAttributeName(i);
            String attrValue = xpp.getAttributeValue(i);
            
            setAttribute(obj, attrName, attrValue);
            ++i;
        }
        
        int eventType = xpp.next();
        int depth = 0;
        
        while ( eventType != XmlPullParser.END_DOCUMENT )
        {
            switch ( eventType )
            {
                case XmlPullParser.START_TAG:
                    ++depth;
                    // Resetting here drops any text that came before a child tag, so mixed content
                    // ahead of a child is not kept.
                    text = new StringBuilder();
                    String nestedName = xpp.getName();
                    Field f = getField(obj, nestedName);
                    
                    if ( f != null )
                    {
                        Class<?> fieldType = f.getType();
                        
                        // Only direct children bind to obj's members. Deeper tags are skipped at
                        // this level and reach their own objects only through the recursive calls.
                        if ( depth == 1 )
                        {
                            // Primitive, Number, Date and string types are leaves: nothing happens
                            // at their start tag, and the value is assigned from the collected
                            // text at the matching end tag.
                            if ( !fieldType.isPrimitive() && !Number.class.isAssignableFrom(fieldType) && fieldType != Date.class && !CharSequence.class.isAssignableFrom(fieldType) )
                            {
                                if ( List.class.isAssignableFrom(fieldType) )
                                {
                                    Type elementType = f.getGenericType();
                                    
                                    if ( elementType instanceof ParameterizedType )
                                    {
                                        // The entry type comes from the field's declared generic
                                        // type, so List<Item> gives Item; a raw List is not a
                                        // ParameterizedType and is not unmarshalled.
                                        Class<?> listEntryType = (Class<?>)((ParameterizedType) elementType).getActualTypeArguments()[0];
                                        
                                        try
                                        {
                                            unmarshalList((List<Object>)f.get(obj), listEntryType, nestedName, xpp);
                                        }
                                        catch ( IllegalAccessException e )
                                        {
                                            throw new IllegalStateException(e);
                                        }
                                        
                                        // The recursive call consumed the child's end tag, so this
                                        // level never sees it; lowering depth here keeps the count
                                        // aligned.
                                        --depth;
                                    }
                                }
                                else
                                {
                                    try
                                    {
                                        // The child type needs an accessible no-argument
                                        // constructor, and the child is fully populated before it
                                        // is assigned to the field.
                                        Object child = fieldType.newInstance();
                                        unmarshalInto(child, nestedName, xpp);
                                        f.set(obj, child);
                                    }
                                    catch ( InstantiationException e )
                                    {
                                        throw new IllegalStateException(e);
                                    }
                                    catch ( IllegalAccessException e )
                                    {
                                        throw new IllegalStateException(e);
                                    }
                                    
                                    --depth;
                                }
                            }
                        }
                    }
                    else
                    {
                        // Setters are consulted only when no field resolves for the element name.
                        Method setter = getSetter(obj, nestedName);
                        
                        if ( setter != null )
                        {
                            Class<?> cls = setter.getParameterTypes()[0];
                            
                            if ( depth == 1 )
                            {
                                if ( !cls.isPrimitive() && !Number.class.isAssignableFrom(cls) && cls != Date.class && !CharSequence.class.isAssignableFrom(cls) )
                                {
                                    if ( List.class.isAssignableFrom(cls) )
                                    {
                                        // TODO: support parameterized setter methods...
                                    }
                                    else
                                    {
                                        try
                                        {
                                            Object child = cls.newInstance();
                                            unmarshalInto(child, nestedName, xpp);
                                            setter.invoke(obj, child);
                                        }
                                        catch ( InvocationTargetException e )
                                        {
                                            throw new IllegalStateException(e);
                                        }
                                        catch ( InstantiationException e )
                                        {
                                            throw new IllegalStateException(e);
                                        }
                                        catch ( IllegalAccessException e )
                                        {
                                            throw new IllegalStateException(e);
                                        }
                                        
                                        --depth;
                                    }
                                }
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    nestedName = xpp.getName();
                    // A null text here means some child element closed after this element's start
                    // tag, so the element is not a leaf.
                    String textContent = (text == null) ? null : text.toString().trim();
                    
                    // At depth 0 this end tag belongs to obj itself, since recursion consumed
                    // every nested end tag. Its trimmed text therefore goes to the @BindText
                    // member; for <price currency="USD">9.99</price>, the attribute was applied
                    // earlier and "9.99" goes to the text member.
                    if ( depth == 0 && textContent != null )
                        setText(obj, textContent);
                    
                    if ( name.equals(nestedName) && depth == 0 )
                        return;
                    
                    // A leaf child at depth 1 is assigned here. <count> 3 </count> yields the
                    // trimmed "3", set into the count field, or passed to setCount when no field
                    // matches.
                    if ( textContent != null && depth == 1 && ((f = getField(obj, nestedName)) != null) )
                    {
                        setField(obj, f, textContent, nestedName);
                    }
                    else 
                    {
                        Method setter;
                        
                        if ( textContent != null && depth == 1 && ((setter = getSetter(obj, nestedName)) != null) )
                        {
                            setMethod(obj, setter, textContent, nestedName);
                        }
                    }
                    
                    // Nulling text means characters after this child's end tag are not collected
                    // until the next start tag.
                    --depth;
                    text = null;
                    break;
                case XmlPullParser.TEXT: 
                    if ( text != null )
                        text.append(xpp.getText());
                    break;
            }
            
            eventType = xpp.next();
        }
    }
    
    /**
     * Converts the text by the field's declared type. Non-empty text for int, float, double,
     * boolean, long or their wrappers is parsed; other primitive or Number types throw
     * UnsupportedOperationException. Empty text for those number and boolean types, or any type
     * that is neither Date nor CharSequence, leaves the field untouched. A CharSequence field
     * receives the String as is, even when empty. A Date field is parsed with pattern "yyyy-MM-dd
     * HH:mm:ss" in New York time, and text that fails to parse becomes IllegalArgumentException.
     */
    private static void setField(Object obj, Field f, String value, String name)
    {
        try
        {
            Class<?> cls = f.getType();
            Object val = value;
            
            // Types other than numbers and booleans, and those with empty text, go through this branch.
            if ( !(cls.isPrimitive() || Number.class.isAssignableFrom(cls) || cls == Boolean.class) || value.length() <= 0 )
            {
                if ( cls == Date.class )
                {
                    try {
                        TimeZone eastern = TimeZone.getTimeZone("America/New_York");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        format.setTimeZone(eastern);
                        val = format.parse(value);
                    } catch ( ParseException e ) {
                        throw new IllegalArgumentException(value, e);
                    }
                }
                // all others...
                else if ( CharSequence.class.isAssignableFrom(cls) )
                {
                    ; // ok
                }
                else
                {
                    val = null;
                    value = null;
                }
            }
            else
            {
                try
                {
                    // "42" into an int field gives Integer 42, which Field.set unboxes.
                    // Boolean.valueOf is true only for "true" in any case, so "yes" gives false.
                    if ( cls == int.class || cls == Integer.class )
                        val = Integer.parseInt(value);
                    else if ( cls == float.class || cls == Float.class )
                        val = Float.parseFloat(value);
                    else if ( cls == double.class || cls == Double.class )
                        val = Double.parseDouble(value);
                    else if ( cls == boolean.class || cls == Boolean.class )
                        val = Boolean.valueOf(value);
                    else if ( cls == long.class || cls == Long.class )
                        val = Long.parseLong(value);
                    else
                        throw new UnsupportedOperationException("Don't know how to marshal: " + cls);
                }
                catch ( NumberFormatException e )
                {
                    // The message carries the key and raw text, such as "while parsing:
                    // count=abc".
                    throw new IllegalStateException(String.format("while parsing: %s=%s", name, value), e);
                }
            }
            
            // A null val means the type is not converted, so the field keeps its current value.
            if ( val != null )
                f.set(obj, val);
        }
        catch ( IllegalAccessException e )
        {
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Applies setField's conversion rules to the setter's first parameter type, then invokes the
     * setter; an exception thrown inside the setter comes back wrapped in IllegalStateException.
     */
    private static void setMethod(Object obj, Method m, String value, String name)
    {
        try
        {
            Object val = value;
            Class<?> cls = m.getParameterTypes()[0];
            
            if ( !(cls.isPrimitive() || Number.class.isAssignableFrom(cls) || cls == Boolean.class) || value.length() <= 0 )
            {
                if ( cls == Date.class )
                {
                    try {
                        TimeZone eastern = TimeZone.getTimeZone("America/New_York");
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        format.setTimeZone(eastern);
                        val = format.parse(value);
                    } catch ( ParseException e ) {
                        throw new IllegalArgumentException(value, e);
                    }
                }
                // all others...
                else if ( CharSequence.class.isAssignableFrom(cls) )
                {
                    ; // ok -- !!!this needs refactor, as enum types and others are not handled...
                }
                else
                {
                    val = null;
                    value = null;
                }
            }
            else
            {
                try
                {
                    if ( cls == int.class || cls == Integer.class )
                        val = Integer.parseInt(value);
                    else if ( cls == float.class || cls == Float.class )
                        val = Float.parseFloat(value);
                    else if ( cls == double.class || cls == Double.class )
                        val = Double.parseDouble(value);
                    else if ( cls == boolean.class || cls == Boolean.class )
                        val = Boolean.valueOf(value);
                    else if ( cls == long.class || cls == Long.class )
                        val = Long.parseLong(value);
                    else
                        throw new UnsupportedOperationException("Don't know how to marshal: " + cls);
                }
                catch ( NumberFormatException e )
                {
                    throw new IllegalStateException(String.format("while parsing: %s=%s", name, value), e);
                }
            }
            
            if ( val != null )
                m.invoke(obj, val);
        }
        catch ( InvocationTargetException e )
        {
            throw new IllegalStateException(e);
        }
        catch ( IllegalAccessException e )
        {
            throw new IllegalStateException(e);
        }
    }
    
    public static <T> T unmarshal(Class<T> clazz, Reader reader)
    {
        T result  = null;
        
        // In test builds the whole input is buffered so it can be logged, the original reader is
        // closed, and parsing then reads the same text from a StringReader.
        if ( Util.TEST_BUILD ) {
            String s = "";
            StringWriter buf = new StringWriter();
            
            try {
                char[] cbuf = new char[8192];
                int n = 0;
                
                while ( (n = reader.read(cbuf, 0, cbuf.length)) != -1 )
                    buf.write(cbuf, 0, n);
                
            } catch ( IOException e ) {
                throw new IllegalStateException(e);
            } finally {
                try {
                    reader.close();
                } catch ( IOException e2 ) {
                    Util.devNull(e2);
                }
            }
            
            s = buf.toString();
            
            // When MAX_LOG_LENGTH is positive and the text is longer, only that many characters
            // are logged, followed by "...".
            TDALog.v(TAG, String.format(
                "Unmarshalling: %s => %s", clazz, (MAX_LOG_LENGTH > 0 && s != null && s.length() > MAX_LOG_LENGTH) ? s.substring(0, MAX_LOG_LENGTH) + "..." : s));
            
             reader = new StringReader(s);
        }
        
        try {
            Bind bind = clazz.getAnnotation(Bind.class);
            
            if ( bind == null )
                throw new IllegalArgumentException(String.format("%s is not annotated with @Bind", clazz));
            
            String name = bind.value();
            
            // The instance is created before parsing starts, so a missing constructor fails before
            // any input is read.
            result = clazz.newInstance();
            
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(reader);
            
            int eventType = xpp.getEventType();
            // done stops the loop once the root has been unmarshalled, so events after the root's
            // end tag are never read.
            boolean done = (eventType == XmlPullParser.END_DOCUMENT);
        
            while ( eventType != XmlPullParser.END_DOCUMENT && !done )
            {
                if ( eventType == XmlPullParser.START_TAG )
                {
                    String nestedName = xpp.getName();
                    
                    // The first start tag in the document must be the root; any other name fails
                    // at once instead of being skipped.
                    if ( nestedName.equals(name) )
                    {
                        unmarshalInto(result, nestedName, xpp);
                        done = true;
                    }
                    else
                        throw new IllegalArgumentException(String.format("Input xml does not match model: %s => %s", nestedName, name));
                }
                
                eventType = xpp.next();
            }
            
        } catch ( XmlPullParserException e ) {
            throw new IllegalStateException(e);
        } catch ( IOException e ) {
            throw new IllegalStateException(e);
        } catch ( InstantiationException e ) {
            throw new IllegalStateException(e);
        } catch ( IllegalAccessException e ) {
            throw new IllegalStateException(e);
        } finally {
            try {
                reader.close();
            } catch ( IOException e2 ) {
                Util.devNull(e2);
            }
        }
        
        return result;
    }
}
