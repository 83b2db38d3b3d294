package stubs;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Stands in for the device's OpenGL ES 1.x context (GL10, GL11, GL11Ext, GL11ExtensionPack), which
 * Robolectric has not: every call returns its type's default ("" for strings), and glGenTextures
 * hands out texture names 1, 2, 3, ...
 */
public class GlStandIn {
	public static GL10 create() {
		final int[] next = { 0 };
		return (GL10) Proxy.newProxyInstance(GlStandIn.class.getClassLoader(),
				new Class<?>[] { GL10.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class }, (proxy, m, a) -> {
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? proxy == a[0]
						: m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "GlStandIn";
			}
			if (m.getName().equals("glGenTextures")) {
				int n = (Integer) a[0];
				for (int i = 0; i < n; i++) {
					if (a[1] instanceof int[]) {
						((int[]) a[1])[(Integer) a[2] + i] = ++next[0];
					} else {
						IntBuffer b = (IntBuffer) a[1];
						b.put(b.position() + i, ++next[0]);
					}
				}
				return null;
			}
			Class<?> r = m.getReturnType();
			if (r == String.class) {
				return "";
			}
			// Unlike a real GL context, nothing is drawn or kept, and strings come back empty.
			return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
		});
	}
}
