// Stand-in for the GL device, which Robolectric does not have: a GL10 that hands out fresh
// texture names from glGenTextures, counts draw calls and otherwise does nothing. The renderer
// itself is not rebuilt.
package com.calreza.Sneezies;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class GLDevice implements InvocationHandler {
	public int textureNames;
	public int drawCalls;
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, this);

	public Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("glGenTextures")) {
			int[] textures = (int[]) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) {
				textures[(Integer) args[2] + i] = ++textureNames;
			}
		} else if (name.startsWith("glDraw")) {
			drawCalls++;
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return false;
		}
		return type.isPrimitive() && type != void.class ? 0 : null;
	}
}
