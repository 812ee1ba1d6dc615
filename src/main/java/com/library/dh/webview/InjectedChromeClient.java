/*
 * Bridges page JavaScript to static Java methods. The constructor builds a script from
 * injectedCls's public static methods whose first parameter is WebView, and onProgressChanged
 * loads it once per page. Each generated JS function sends its call through prompt(), and
 * onJsPrompt parses that JSON. invoke picks an overload by argument count and JS types through
 * convert, and the result goes back as {code, result} JSON that the script unwraps.
 */
package com.library.dh.webview;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 页面加载时注入名为 injectedName 的 JavaScript 对象, 它的方法通过 prompt() 传出调用,
 * onJsPrompt 再调用 injectedCls 中同名的 public static 方法 (WebView 在前, 网页参数在后), 并把结果回答给 prompt
 */
public class InjectedChromeClient extends WebChromeClient {

	// 注入时机: 页面进度达到此值时注入一次
	private static final int INJECT_PROGRESS = 25;

	private final String injectedName;
	private final Class<?> injectedCls;
	private final String injectJs;
	private boolean injected = false;

	public InjectedChromeClient(String injectedName, Class injectedCls) {
		this.injectedName = injectedName;
		this.injectedCls = injectedCls;
		this.injectJs = buildJs();
	}

	/**
	 * 生成注入对象: 每个方法把方法名、参数类型和参数写成JSON交给 prompt, 以对象名作为默认值来区分普通的 prompt
	 */
	private String buildJs() {
		// The LinkedHashSet drops overload duplicates, so each name gets exactly one JS function,
		// in the order getMethods returns them.
		Set<String> names = new LinkedHashSet<String>();
		for (Method method : injectedCls.getMethods()) {
			Class<?>[] params = method.getParameterTypes();
			if (Modifier.isStatic(method.getModifiers()) && params.length > 0 && params[0] == WebView.class) {
				names.add(method.getName());
			}
		}
		String obj = "window." + injectedName;
		StringBuilder js = new StringBuilder();
		// The early return keeps a second injection into the same page from replacing the existing
		// object.
		js.append("javascript:(function(){if(").append(obj).append(")return;");
		js.append(obj).append("={__call:function(m,a){var t=[],v=[];for(var i=0;i<a.length;i++){var x=a[i],k=typeof x;");
		// These are the type tags convert() understands: null for null or undefined, number,
		// boolean, object (arrays too, since typeof [] is object), and string for everything else.
		// Functions are sent as their source text.
		js.append("t.push(x===null||k=='undefined'?'null':k=='number'||k=='boolean'?k:k=='object'?'object':'string');");
		js.append("v.push(x===undefined?null:k=='function'?String(x):x);}");
		js.append("var r=prompt(JSON.stringify({method:m,types:t,args:v}),'").append(injectedName).append("');");
		// A null or empty reply yields undefined. Otherwise only the result field is returned, so
		// a code 500 failure reaches the page as the error text.
		js.append("return r?JSON.parse(r).result:undefined;}};");
		for (String name : names) {
			js.append(obj).append(".").append(name).append("=function(){return ").append(obj)
					.append(".__call('").append(name).append("',arguments);};");
		}
		js.append("})()");
		return js.toString();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// 新页面开始加载时重置, 进度达到注入点时注入一次
		if (newProgress < INJECT_PROGRESS) {
			injected = false;
		} else if (!injected) {
			view.loadUrl(injectJs);
			injected = true;
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (!injectedName.equals(defaultValue)) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
		JSONObject answer = new JSONObject();
		try {
			JSONObject call = new JSONObject(message);
			JSONArray types = call.getJSONArray("types");
			JSONArray args = call.getJSONArray("args");
			// Any failure here becomes code 500 with the cause's text. That covers bad JSON, no
			// matching overload, or an exception thrown by the method, which arrives wrapped in
			// InvocationTargetException as its cause.
			Object value = invoke(view, call.getString("method"), types, args);
			answer.put("code", 200);
			answer.put("result", value == null ? JSONObject.NULL : value);
		} catch (Exception e) {
			try {
				answer.put("code", 500);
				answer.put("result", String.valueOf(e.getCause() != null ? e.getCause() : e));
			} catch (JSONException ignored) {
			}
		}
		// Returning true tells WebView the prompt is handled, so no dialog appears and prompt()
		// returns the confirmed text.
		result.confirm(answer.toString());
		return true;
	}

	/**
	 * 找到参数个数与类型都相符的同名静态方法并调用
	 */
	private Object invoke(WebView view, String name, JSONArray types, JSONArray args) throws Exception {
		int count = args.length();
		for (Method method : injectedCls.getMethods()) {
			Class<?>[] params = method.getParameterTypes();
			if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())
					|| params.length != count + 1 || params[0] != WebView.class) {
				continue;
			}
			Object[] values = new Object[count + 1];
			values[0] = view;
			boolean match = true;
			for (int i = 0; i < count && match; i++) {
				values[i + 1] = convert(params[i + 1], types.getString(i), args, i);
				match = values[i + 1] != NO_MATCH;
			}
			if (match) {
				// 作用域类可能是私有内部类
				method.setAccessible(true);
				return method.invoke(null, values);
			}
		}
		throw new NoSuchMethodException(name + " with " + count + " arguments " + types);
	}

	/**
	 * A sentinel distinct from null is needed, because null is a valid converted value when a JS
	 * null is passed to a reference parameter.
	 */
	private static final Object NO_MATCH = new Object();

	private Object convert(Class<?> type, String jsType, JSONArray args, int index) throws JSONException {
		if ("null".equals(jsType)) {
			// A JS null fits any reference parameter but no primitive one.
			return type.isPrimitive() ? NO_MATCH : null;
		} else if ("number".equals(jsType)) {
			double d = args.getDouble(index);
			// Only whole numbers match int or long: 3.0 becomes int 3, while 3.5 skips int and
			// long and needs a double or float parameter.
			boolean whole = d == Math.rint(d);
			if ((type == int.class || type == Integer.class) && whole) {
				return (int) d;
			} else if ((type == long.class || type == Long.class) && whole) {
				return (long) d;
			} else if (type == double.class || type == Double.class) {
				return d;
			} else if (type == float.class || type == Float.class) {
				return (float) d;
			}
		} else if ("boolean".equals(jsType)) {
			if (type == boolean.class || type == Boolean.class) {
				return args.getBoolean(index);
			}
		} else if ("object".equals(jsType)) {
			if (type == JSONObject.class) {
				return args.optJSONObject(index);
			} else if (type == JSONArray.class) {
				return args.optJSONArray(index);
			}
		} else if (type == String.class) {
			return args.getString(index);
		}
		return NO_MATCH;
	}
}
