/*
 * Holds one textured quad: its drawn size w×h, the size tex_w×tex_h of the backing texture, four
 * texture coordinates and four corner vertices. Each set of values is copied into a direct,
 * native-order float buffer. setTexCoord needs w, h, tex_w and tex_h set beforehand, or it divides
 * by a zero texture size.
 */
package com.telrivo.oppatank.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlTexture {
	int[]		id = new int[1];
	public ByteBuffer	mByteTextureBuffer;
	public FloatBuffer	mFloatTextureBuffer;
	float[] texCoord = new float[8];
	/**
	 * 4 corners × 2 floats × 4 bytes = 32 bytes.
	 */
	public ByteBuffer	mByteVerticeBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
	public FloatBuffer	mFloatVerticeBuffer;
	float[] vertices = new float[8];
	float w;		// width, height
	float h;
	float tex_w;	// texture width, height
	float tex_h;

	GlTexture() {
		// The byte order must be set before asFloatBuffer, because the float view keeps the order
		// it had when it was created.
		mByteVerticeBuffer.order(ByteOrder.nativeOrder());
		mFloatVerticeBuffer = mByteVerticeBuffer.asFloatBuffer();
	}

	public int getWidth() { return (int)w; }
	public int getHeight() { return (int)h; }
	public void setTexCoord() {
		texCoord[0] = 0.0f; 
		texCoord[1] = 0.0f; 
		// This is the fraction of the texture the image covers, e.g. a 100 px image in a 128 px
		// texture gives 0.78125.
		texCoord[2] = w/tex_w; 
		texCoord[3] = 0.0f;
		texCoord[4] = 0.0f; 
		texCoord[5] = h/tex_h; 
		texCoord[6] = w/tex_w; 
		texCoord[7] = h/tex_h;
		// Each call allocates a new direct buffer instead of reusing the previous one.
		mByteTextureBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
		mByteTextureBuffer.order(ByteOrder.nativeOrder());
		mFloatTextureBuffer = mByteTextureBuffer.asFloatBuffer();
		mFloatTextureBuffer.put(texCoord);
		mFloatTextureBuffer.position(0);
	}
	/**
	 * Same as setTexCoord() but covers a width×height region instead of the full w×h image.
	 */
	public void setTexCoord(int width, int height) {
		texCoord[0] = 0.0f; 
		texCoord[1] = 0.0f; 
		texCoord[2] = width/tex_w;
		texCoord[3] = 0.0f;
		texCoord[4] = 0.0f; 
		texCoord[5] = height/tex_h; 
		texCoord[6] = width/tex_w; 
		texCoord[7] = height/tex_h;
		mByteTextureBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
		mByteTextureBuffer.order(ByteOrder.nativeOrder());
		mFloatTextureBuffer = mByteTextureBuffer.asFloatBuffer();
		mFloatTextureBuffer.put(texCoord);
		mFloatTextureBuffer.position(0);
	}
	/**
	 * Corners go in the order (x,y), (x+w,y), (x,y+h), (x+w,y+h), matching the texCoord order. The
	 * align argument is not read.
	 */
	public void setVertices(int x, int y, int align) {
		vertices[0] = x;	vertices[1] = y;
		vertices[2] = x+w;	vertices[3] = y;
		vertices[4] = x;	vertices[5] = y+h;
		vertices[6] = x+w;	vertices[7] = y+h;
		// The first rewind makes put overwrite from index 0; the second leaves the position at 0
		// so readers start at the first vertex.
		mFloatVerticeBuffer.rewind();
		mFloatVerticeBuffer.put(vertices);
		mFloatVerticeBuffer.rewind();
	}
	public void setVertices(int x, int y, int width, int height) {
		vertices[0] = x;	vertices[1] = y;
		vertices[2] = x+width;	vertices[3] = y;
		vertices[4] = x;	vertices[5] = y+height;
		vertices[6] = x+width;	vertices[7] = y+height;
		mFloatVerticeBuffer.rewind();
		mFloatVerticeBuffer.put(vertices);
		mFloatVerticeBuffer.rewind();
	}
}
