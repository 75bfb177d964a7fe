/*
 * Reskins views as a LayoutInflater.Factory: it builds each view itself, then swaps in drawables,
 * colors and text settings from another installed package named in the constructor. On the first
 * onCreateView it loads that package's Resources. When no style map exists yet or the
 * "skin_changed" preference is set, it also parses the package's xml "styles" resource into the
 * static styleMap, which all instances share. Each new view gets the theme style chosen from its
 * class first and then its own layout attributes, so per-attribute values override the class
 * style. The helpers read hostContext, which only onCreateView sets.
 */
package com.tencent.qq;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qq.ui.MessageListView;
import com.tencent.qq.widget.WidgetUtil;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SkinFactory implements LayoutInflater.Factory {
	/**
	 * Package whose resources supply the skin; every getIdentifier lookup is made in this package.
	 */
	private final String skinPackageName;
    /**
     * Null until the skin package is found; onCreateView tries to load it again on every call
     * while it stays null.
     */
    private Resources skinResources;
    /**
     * Style name mapped to a map of "android:..." attribute names and their values, built by
     * loadStyleSheet. A value is an Integer drawable id, a bare style name or raw text. It is
     * static, so one parse serves every factory until a skin change reloads it.
     */
    private static HashMap styleMap;
    private Context hostContext;
    
    /**
     * Order matters: createViewFromPrefixes tries these in sequence, and applyStyleFromClassName
     * uses them to recognise framework superclasses.
     */
    private static final String[] widgetPackagePrefixes = new String[] { "android.widget.", "android.webkit.", "android.view." };
    
    
    public SkinFactory(String packageName) {
    	this.skinPackageName = packageName;
    }
    
    /**
     * Maps a host drawable to the skin drawable with the same file name. The host resource value
     * is read as a string and searched for one of the folders; the text between the folder and the
     * first '.' is the name looked up in the skin package. Example: "res/drawable-hdpi/bg_top.png"
     * gives start 4+14 = 18 and end 24, so "bg_top". Returns null when no folder or dot is found,
     * when the skin lacks that name (getIdentifier gives 0), or when a lookup throws
     * NotFoundException.
     */
    private Drawable loadSkinDrawable(int resId) {
    	Drawable image = null;
    	try {    
    		String resName = hostContext.getResources().getString(resId);
    		String[] folders = {"drawable/", "drawable-hdpi/", "drawable-land/"};
    		for(String folderName : folders) {
        		int startIdx = resName.indexOf(folderName);
        		if(startIdx != -1) {
        			int endIdx = resName.indexOf('.');
        			if (endIdx != -1) {
        				String simpleName = resName.substring(startIdx + folderName.length(), endIdx);
        				int id = skinResources.getIdentifier(simpleName, "drawable", skinPackageName);
        				if (id > 0) {
        					image = skinResources.getDrawable(id);
        					// The first folder that yields a skin drawable wins; later folders are
        					// not checked.
        					break;
        				}
        			}
        		}        		
    		}
    	} catch(Resources.NotFoundException notFoundException) {
    		//exit silently
    	}
    	
    	return image; 
    }
    
    /**
     * Applies the theme's per-class default style. A framework class such as
     * android.widget.TextView is reduced to "TextView", its first letter lowered, and
     * "android:textViewStyle" is read from the default theme map. The style name stored there is
     * then applied. Nothing happens when the theme has no entry for that class.
     */
    private void applyStyleFromClassName(View view) {
    	HashMap browserTheme = (HashMap)styleMap.get("QQThemeDefault");
		
		String className = view.getClass().getName().replaceFirst(widgetPackagePrefixes[0], "").replace(widgetPackagePrefixes[1], "");
		int dotPos = className.indexOf('.');
		// A dot left in the name means the class lies outside android.widget and android.webkit.
		// The loop climbs to the first superclass in a framework package and uses its simple name,
		// so a subclass of ListView maps to "ListView"; if none is found the full name is kept.
		if (dotPos != -1) {
			Class cls = view.getClass();
			
			while(true) {
				cls = cls.getSuperclass();
				if (cls == null) {
					break;
				}
				
				boolean skip = false;
				for(String str : widgetPackagePrefixes) {
					if(str.equals(cls.getPackage().getName() + ".")) {
						skip = true;
						break;
					}
				}
				
				if (skip) {
					className = cls.getSimpleName();
					break;
				}
				
			}
			
		}
		char firstChar = className.charAt(0);
		
		// Adds the 'a'-'A' offset to shift the first character to lower case, e.g. 'T' to 't';
		// String.replace applies the shift to every occurrence of that character.
		className = className.replace(firstChar, (char)(firstChar + 'a' - 'A'));
		Object retrievedStyle = browserTheme.get("android:" + className + "Style");
		
		if(retrievedStyle != null) {
			applyStyleToView((String)retrievedStyle, view);
		}
    }
    
    /**
     * The padding is read before and set again after, because a new background drawable with its
     * own padding can change the view's padding.
     */
    private void setBackgroundKeepPadding(View view, Drawable drawable) {
    	int paddingLeft = view.getPaddingLeft();
	    int paddingTop = view.getPaddingTop();
	    int paddingRight = view.getPaddingRight();
	    int paddingBottom = view.getPaddingBottom();
	    
	    view.setBackgroundDrawable(drawable);	
	    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
    
    /**
     * Re-applies the layout's resource references from the skin. Compiled layout attributes that
     * reference resources arrive as "@" or "?" followed by a decimal id; literal values fall to
     * the default branch and are skipped. A style reference applies a style from styleMap. Any
     * other reference becomes a skin drawable set through the setter matching the attribute name;
     * unlisted names and drawables the skin lacks are ignored.
     */
    private void applySkinAttributes(View view, AttributeSet attrs) {
    	for(int i = 0; i < attrs.getAttributeCount(); i++) {
    		String attrName = attrs.getAttributeName(i);
    		String attrValue = attrs.getAttributeValue(i);
    		
    		// Empty values are skipped, so charAt(0) below never sees an empty string.
    		if (attrValue.length() <= 0) {
    			continue;
    		}
    		
    		
    		
    		int resourceId = 0;
    		switch(attrValue.charAt(0)) {
    		case '?':
    			// A theme-attribute style: the attribute's entry name is the key into the default
    			// theme map, prefixed "android:" when it belongs to the framework package. The
    			// style name stored under that key is applied.
    			if ("style".equals(attrName)) {
    				HashMap browserTheme = (HashMap)styleMap.get("QQThemeDefault");
    				
    				int attrId = Integer.parseInt(attrValue.substring(1));
    				String text = ("android".equals(hostContext.getResources().getResourcePackageName(attrId)) ? "android:" : "") + hostContext.getResources().getResourceEntryName(attrId);
    				applyStyleToView((String)browserTheme.get(text), view);
    				continue;
    			} else {
    				// Other theme attributes are resolved through the host theme to a concrete
    				// resource id; if resolution leaves resourceId at 0, the attribute id itself
    				// is used below.
    				int realValue = Integer.parseInt(attrValue.substring(1));
    				
    				TypedValue outValue = new TypedValue();    	
        			Resources.Theme theme = hostContext.getTheme();
        			theme.resolveAttribute(realValue, outValue, true);
        			resourceId = outValue.resourceId;
    			}
    			
    			break;
    		case '@':
    			break;
    		default:
    			continue;
    		}
    		
    		
    		
    		// Only an "@" style reaches here, and its entry name is the key into styleMap.
    		if ("style".equals(attrName)) {
    			String text =  hostContext.getResources().getResourceEntryName(Integer.parseInt(attrValue.substring(1)));
    			applyStyleToView(text, view);
    		} else {
    			if (resourceId == 0 ) {
    				resourceId = Integer.parseInt(attrValue.substring(1));
    			}
    			
	    		// resourceId is either the resolved "?" target or the "@" id. A null drawable
	    		// means the skin has no counterpart, so the attribute stays as inflated.
	    		Drawable drawable = loadSkinDrawable(resourceId);
	    		if(drawable == null) {
	    			continue;
	    		}
	    		
	    		if("background".equals(attrName)) {
	    			setBackgroundKeepPadding(view, drawable);
	    		} else if ("divider".equals(attrName)) {
		    		// Dividers are replaced only on MessageListView instances; other lists keep
		    		// theirs.
		    		if(view instanceof MessageListView) {
		    			((MessageListView)view).setDivider(drawable);
		    		}
		    	} else if ("groupIndicator".equals(attrName)) {
		    		((ExpandableListView)view).setGroupIndicator(drawable);
		    	} else if ("childDivider".equals(attrName)) {
		    		((ExpandableListView)view).setChildDivider(drawable);
		    	} else if ("src".equals(attrName) && view instanceof ImageView) {
		    		((ImageView)view).setImageDrawable(drawable);
		    	} else if ("progressDrawable".equals(attrName)) {
		    		drawable = WidgetUtil.applyShape(drawable, false, null);
		    		((ProgressBar)view).setProgressDrawable(drawable);
	    		} else if ("listSelector".equals(attrName)) {
	    			((AbsListView)view).setSelector(drawable);
	    		} else if ("drawableRight".equals(attrName)) {
					((TextView)view).setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				}
    		}
    	}
    	
    	
    }
    
    private void loadStyleSheet(String packageName) {
    	// If the skin has no such resource the id is 0, and getXml throws
    	// Resources.NotFoundException, which onCreateView handles.
    	int xmlStylesId = skinResources.getIdentifier("styles", "xml", packageName);
    	
    	byte tagType;
    	
    	XmlPullParser xml = skinResources.getXml(xmlStylesId);
    	
    	HashMap<String, Object> currentStyle = null;
    	
    	try {
    		// A fresh map replaces the old one, so styles dropped from a new skin do not linger.
    		styleMap = new HashMap<String, HashMap>();
    		
    		while((tagType = (byte)xml.next()) != XmlPullParser.END_DOCUMENT) {
    			String name = xml.getName();
    			
    			switch(tagType) {
	    			case XmlPullParser.START_TAG:
	    				if ("style".equals(name)) {
	    					currentStyle = new HashMap<String, Object>();
	    					String styleName = xml.getAttributeValue(0);
	    					styleMap.put(styleName, currentStyle);
	    				} else if ("item".equals(name)) {
	    					String attributeName = xml.getAttributeValue(0);
	    					// nextText reads the item's text and moves the parser to its end tag.
	    					String attributeValue = xml.nextText();
	    					
	    					if(attributeValue.startsWith("@drawable/")) {
	    			    		int drawableId = skinResources.getIdentifier(attributeValue.substring("@drawable/".length()), "drawable", packageName);
	    						currentStyle.put(attributeName, drawableId);
	    			    	} else if(attributeValue.startsWith("@style/")) {
	    			    		String styleName = attributeValue.substring("@style/".length());
	    			    		currentStyle.put(attributeName, styleName);
	    			    	} else {
	    			    		currentStyle.put(attributeName, attributeValue);
	    			    	}
	    				}
	    				break;
	    			default:
	    				break;    				
	    			} 
	    			
	    			
    		}
    	} catch (XmlPullParserException e) {
			// do nothing
		} catch (IOException e) {
			// do nothing
		}

    }
    
    /**
     * Applies one named style from styleMap to a view; an unknown name does nothing. Each property
     * is set only when the style has it: the background for any view, text settings for TextView,
     * the button drawable for CompoundButton, and divider and selector for ListView. A
     * Resources.NotFoundException from the skin skips the remaining steps for this view.
     */
    private void applyStyleToView(String styleName, View view) {
		HashMap<String, Object> style = (HashMap<String, Object>) styleMap.get(styleName);
		
		try {
			if (style != null) {
				// background: either a drawable id or a "#" color string
				Object background = style.get("android:background");
				Drawable drawable = null;
				
				// Integer values come from "@drawable/" items, where 0 means the skin lacked the
				// drawable.
				if (background instanceof Integer) {
					Integer intBackground = (Integer) background;
					if (intBackground > 0) {
						drawable = skinResources.getDrawable(intBackground);
					}
				} else if (background instanceof String) {
					String stringBackground = (String) background;
					if (stringBackground.startsWith("#")) {
						// Color.parseColor accepts #RRGGBB and #AARRGGBB, e.g. "#FF000000" gives
						// opaque black.
						drawable = new ColorDrawable(Color.parseColor(stringBackground));
					}
				}
				
				if (drawable != null) {
					setBackgroundKeepPadding(view, drawable);
				}
				
				// TextView visitor
				if (view instanceof TextView) {
					TextView textView = (TextView)view;
					
					String color = (String)style.get("android:textColor");
					if(color != null) {
						if (color.startsWith("#")) {
							textView.setTextColor(Color.parseColor(color));
						} else if(color.startsWith("@color/")) {
							// Of the @color references, only emo_tab_color is resolved, as a
							// ColorStateList from the skin package.
							if("@color/emo_tab_color".equals(color)) {
				    			String colorName = color.substring("@color/".length());
				    			int colorId = skinResources.getIdentifier(colorName, "color", skinPackageName);
				    			if(colorId > 0) {
				    				ColorStateList colorStateList = skinResources.getColorStateList(colorId);
				    				textView.setTextColor(colorStateList);
				    			}
				    		}
						}
					}
					
					String textSize = (String)style.get("android:textSize");
					if(textSize != null) {
						try {
							// Only whole numbers with sp or dp are applied. "14sp" sets 14 scaled
							// pixels, "14.5sp" throws NumberFormatException and is ignored, and
							// other units are skipped.
							if(textSize.indexOf("sp") != -1) {
								Integer sp = Integer.valueOf(textSize.replace("sp", ""));
								textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
							} else if(textSize.indexOf("dp") != -1) {
								Integer dp = Integer.valueOf(textSize.replace("dp", ""));
								textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
							}
						} catch (NumberFormatException e) {
						}
					}
					
					String textColorHigh = (String)style.get("android:textColorHighlight");
					if (textColorHigh != null && textColorHigh.startsWith("#")) {
						textView.setHighlightColor(Color.parseColor(textColorHigh));
					}
				}
				
				// CompoundButton / ListView visitor
				if (view instanceof CompoundButton) {
					Integer button = (Integer) style.get("android:button");
					if (button != null && button > 0) {
						drawable = skinResources.getDrawable(button);
						
						if (drawable != null) {
							CompoundButton cb = (CompoundButton)view;
							cb.setButtonDrawable(drawable);
						}
					}
				} else if (view instanceof EditText) {
					
				} else if (view instanceof CompoundButton) {
					
				} else if (view instanceof Button) {
					
				} else if (view instanceof ListView) {
					Integer divider = (Integer) style.get("android:divider");

					if (divider != null && divider > 0) {
						drawable = skinResources.getDrawable(divider);
						
						if (drawable != null) {
							((ListView) view).setDivider(drawable);
						}
					}

					Integer selector = (Integer) style
							.get("android:listSelector");

					if (selector != null && selector > 0) {
						drawable = skinResources.getDrawable(selector);
						
						if (drawable != null) {
							((ListView) view).setSelector(drawable);
						}
					}
				}
			}
		} catch(Resources.NotFoundException e) {
		}
	}
    
    /**
     * Tries each framework package prefix in order and returns the first view created, e.g.
     * "TextView" becomes android.widget.TextView. Returns null when no prefix yields a class.
     */
    View createViewFromPrefixes(LayoutInflater inflater, String name, AttributeSet attrs) {
    	for(String str : widgetPackagePrefixes) {
    		View view = null;
    		
    		try {
            	view = inflater.createView(name, str, attrs);
            } catch(ClassNotFoundException e) {
            }
    		
    		if (view != null) {
    			return view;
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Returns null whenever the skin package cannot be loaded or no view class is found, which
     * lets LayoutInflater create the view its usual way.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
    	View view = null;
    	
    	if(skinResources == null) {
	    	try {
				// Throws NameNotFoundException when the skin package is not installed, leaving
				// skinResources null so later calls try again.
				skinResources = context.getPackageManager().getResourcesForApplication(skinPackageName);
				
				SharedPreferences setting = context.getSharedPreferences("QQSharePrefs", 0);
				boolean shouldUpdateSkin = setting.getBoolean("skin_changed", false);
				
				// skinResources is set first because loadStyleSheet reads it, and the flag is
				// cleared only after the reload has run.
				if(styleMap == null || shouldUpdateSkin) {
					loadStyleSheet(skinPackageName);
					setting.edit().putBoolean("skin_changed", false).commit();
		    	}
			} catch (PackageManager.NameNotFoundException e) {
				
			} catch (Resources.NotFoundException e) {
				// Drops the resources when the style sheet cannot be read, so the next inflation
				// retries the whole load.
				skinResources = null;
			}
    	}
    	
    	if(skinResources != null) {
	    	// hold on during the ui inflating
	    	hostContext = context;
	    	
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	
	    	// A dotted name is a full class name and is created without a prefix; if that fails,
	    	// the framework prefixes are tried next.
	    	if (-1 != name.indexOf('.')) {
	    		try {
	    			view = inflater.createView(name, null, attrs);
	    		} catch (InflateException e) {
	    		} catch (ClassNotFoundException e) {
            	}
	    	}
	    	
	    	// fall back to the framework packages
	    	if (view == null) {
	    		view = createViewFromPrefixes(inflater, name, attrs);
	    	}
	    	
	    	// The class style goes first and the layout attributes second, so an attribute's own
	    	// value wins.
	    	if (view != null) {
	    		applyStyleFromClassName(view);
	    		applySkinAttributes(view, attrs);    	
	    	}
    	}
    		
    	
    	
    	return view;
    }

}
