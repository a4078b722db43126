/*
 * Static helpers for bit-level work on primitives: reading and setting bit ranges in bytes and
 * ints, range-checked narrowing to byte and short, joining two bytes into a short, and printing
 * bytes as zero-padded binary. The byte and int range helpers use half-open ranges, start
 * inclusive and end exclusive. getBits, setBits and getIntBits repeat the bounds checks of
 * byteMask or intMask and then build their masks through them. The nested BitsMapper packs
 * enum-keyed fields into one long. A Builder records each field's inclusive bit span, build copies
 * that layout, and putField and getField then mask and shift against the mapper's single value.
 */
package com.ralvivan.support.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 位操作相关
 */
class BitOps {

	/**
	 * 获取对应得到字节
	 */
	static byte asByte(byte value) {
		return value;
	}

	/**
	 * 根据指定得开始位置和结束位置获取相关的值, 清除掉其余数据
	 * 
	 * @param value
	 *            指定数据
	 * @param start
	 *            开始位置
	 * @param end
	 *            结束位置
	 * @return 清除完成的数据
	 */
	static byte getBits(byte value, int start, int end) {
		// Bounds match byteMask: start 0..7, end 0..8 and start <= end. An empty range with start
		// == end is allowed and yields 0.
		if (start < 0 || start > 7) {
			throw new IllegalArgumentException();
		} else if (end < 0 || end > 8) {
			throw new IllegalArgumentException();
		} else if (start > end) {
			throw new IllegalArgumentException();
		}

		// Shifting first brings the range down to bit 0, so the mask is built from 0 with the
		// range width. For example, byte 0b10110100 with start 2 and end 5 gives 0b101. The
		// arithmetic shift copies sign bits, but the mask removes them.
		return (byte) ((value >> start) & byteMask(0, end - start));
	}

	/**
	 * 设置开始和结束为指定位数据
	 * 
	 * @param index
	 *            指定数据
	 * @param start
	 *            开始位置
	 * @param end
	 *            结束位置
	 * @param bit
	 *            指定开始和结束之间内容
	 * @return 设置完成后数据
	 */
	static byte setBits(byte index, int start, int end, boolean bit) {
		if (start < 0 || start > 7) {
			throw new IllegalArgumentException();
		} else if (end < 0 || end > 8) {
			throw new IllegalArgumentException();
		} else if (start > end) {
			throw new IllegalArgumentException();
		}
		// With bit true the range is forced to 1 by OR, otherwise it is cleared by AND with the
		// inverted mask. For example, 0b00001111 with start 1, end 3 and false gives 0b00001001.
		byte mask = byteMask(start, end);
		return (byte) (bit ? (index | mask) : (index & ~mask));
	}

	/**
	 * 将指定char转换为byte格式（字节) . max - 2^8 - 1
	 */
	static byte checkedByteFromChar(char value) {
		// Only 0..255 passes; the cast then reinterprets the value, so char 200 becomes byte -56.
		if ((!fitsCharAsByte(value))) {
			throw new IllegalArgumentException();
		}
		return (byte) value;
	}

	/**
	 * 将指定int类型转换为byte字节格式. max - 2^8 - 1
	 */
	static byte checkedByteFromInt(int value) {
		// Any set bit above the low eight fails the check, including the sign bit of a negative
		// int. So -1 is rejected, while 255 passes and casts to byte -1.
		if ((!fitsIntAsByte(value))) {
			throw new IllegalArgumentException();
		}
		return (byte) value;
	}

	/**
	 * 将指定long类型转换为byte字节格式. max - 2^8 - 1
	 */
	static byte checkedByteFromLong(long value) {
		if ((!fitsLongAsByte(value))) {
			throw new IllegalArgumentException();
		}
		return (byte) value;
	}

	/**
	 * 将指定short类型转换为byte字节格式. max - 2^8 - 1
	 */
	static byte checkedByteFromShort(short value) {
		// The short is sign-extended before masking, so every negative short fails and the
		// accepted range is 0..255.
		if ((!fitsShortAsByte(value))) {
			throw new IllegalArgumentException();
		}
		return (byte) value;
	}

	/**
	 * 获取int数据中从start到end(不含)之间的位
	 */
	static int getIntBits(int value, int start, int end) {
		if ((start < 0) || (start > 31)) {
			throw new IllegalArgumentException();
		} else if ((end < 0) || (end > 32)) {
			throw new IllegalArgumentException();
		} else if (start > end) {
			throw new IllegalArgumentException();
		}

		// Same scheme as getBits on 32 bits. For example, value 0x1234 with start 4 and end 12
		// shifts to 0x123, which is masked with 0xFF to give 0x23.
		return ((value >> start) & intMask(0, end - start));
	}

	/**
	 * 创建BitsMapper的构造器
	 */
	static <T extends Enum<T>> BitsMapper.Builder<T> newBuilder() {
		// T comes from the call site's target type or an explicit type argument.
		return new BitsMapper.Builder<T>();
	}

	/**
	 * 转换为二进制
	 */
	static String formatBinary(byte[] src, String head, String sep, String tail) {
		StringBuilder sb = new StringBuilder();

		if (head != null) {
			sb.append(head);
		}

		final int g = src.length;
		for (int i = 0; i < g; ++i) {
			// Masking with 0x0ff maps the byte to 0..255, so negative bytes print as eight bits
			// and not as a 32-bit sign-extended string. The loop then left-pads with zeros, e.g. 5
			// prints as "101" and becomes "00000101".
			String t = Integer.toBinaryString((0x0ff & src[i]));
			for (int j = 0; j < 8 - t.length(); ++j) {
				sb.append("0");
			}
			sb.append(t);
			// The separator goes only between bytes, never after the last one; a null head or sep
			// is simply skipped.
			if ((i != g - 1) && (sep != null)) {
				sb.append(sep);
			}
		}
		sb.append(tail);
		return sb.toString();
	}

	/**
	 * 获取正确得到short值
	 * 
	 * @param b1
	 *            高字节
	 * @param b0
	 *            低字节
	 */
	static short combineBytes(byte b1, byte b0) {
		// Both bytes are masked to 0..255 before combining, so a negative low byte cannot
		// sign-extend over the high byte. For example, 0x12 and (byte)0xF0 give 0x12F0.
		return (short) ((((int) b1 & 0xFF) << 8) | ((int) b0 & 0xFF));
	}

	/**
	 * 获取指定为数据
	 */
	static boolean getIntBit(int value, int bitIndex) {
		if ((bitIndex < 0) || (bitIndex > 32)) {
			throw new IllegalArgumentException();
		}
		// Shift the wanted bit to position 0 and test it, e.g. value 6 (0b110) with bitIndex 1
		// gives true.
		return (((value >> bitIndex) & 0x01) == 0x01);
	}

	/**
	 * 获取指定为数据
	 */
	static boolean getLongBit(long value, int bitIndex) {
		if ((bitIndex < 0) || (bitIndex > 64)) {
			throw new IllegalArgumentException();
		}
		return (((value >> bitIndex) & 0x01) == 0x01);
	}

	/**
	 * 生成从{start}至{end}(不含)的位为1的字节掩码
	 */
	static byte byteMask(int start, int end) {
		if (start < 0 || start > 7) {
			throw new IllegalArgumentException();
		} else if (end < 0 || end > 8) {
			throw new IllegalArgumentException();
		} else if (start > end) {
			throw new IllegalArgumentException();
		} else {
			byte mask = 0;

			for (int i = start; i < end; ++i) {
				// The compound assignment narrows each int back to byte, so setting bit 7 makes
				// the mask negative: byteMask(7, 8) is -128, and byteMask(2, 5) is 0b00011100.
				mask |= (1 << i);
			}
			return mask;
		}
	}

	/**
	 * 是否byte数据
	 */
	static boolean fitsByte(byte value) {
		return true;
	}

	/**
	 * 是否char转换为byte
	 */
	static boolean fitsCharAsByte(char value) {
		// True only for 0..255, i.e. when no bit above the low eight is set.
		return ((value & ~0xFF) == 0);
	}

	/**
	 * 是否int 转换为byte
	 */
	static boolean fitsIntAsByte(int value) {
		return ((value & ~0xFF) == 0);
	}

	/**
	 * 是否long 转换为byte
	 */
	static boolean fitsLongAsByte(long value) {
		return ((value & ~0xFF) == 0);
	}

	/**
	 * 是否short 转换为byte
	 */
	static boolean fitsShortAsByte(short value) {
		return ((value & ~0xFF) == 0);
	}

	/**
	 * <pre>
	 *               * 二进制数字1 从{start} 至 {end} 如：intMask(0, 5) --> 11111 => 0x1F
	 * </pre>
	 */
	static int intMask(int start, int end) {
		if ((start < 0) || (start > 31)) {
			throw new IllegalArgumentException();
		} else if ((end < 0) || (end > 32)) {
			throw new IllegalArgumentException();
		} else if (start > end) {
			throw new IllegalArgumentException();
		}

		int mask = 0;

		// Setting one bit at a time lets end reach 32. A shift formula would not work there,
		// because 1 << 32 wraps to 1 in Java. intMask(0, 32) is -1.
		for (int i = start; i < end; ++i) {
			mask |= (1 << i);
		}

		return mask;
	}

	/**
	 * 是否byte 转换为short
	 */
	static boolean fitsWordFromByte(byte value) {
		return true;
	}

	/**
	 * 是否char 转换为short
	 */
	static boolean fitsWordFromChar(char c) {
		// Always true, so toShortFromChar never throws and chars above 0x7FFF become negative
		// shorts.
		return true;
	}

	/**
	 * 是否int 转换为short
	 */
	static boolean fitsWordFromInt(int value) {
		// Accepts 0..0xFFFF; negative ints fail because their high bits are set. 40000 passes and
		// then casts to a negative short.
		return ((value & ~0xFFFF) == 0);
	}

	/**
	 * 是否long 转换为short
	 */
	static boolean fitsWordFromLong(long value) {
		return ((value & ~0xFFFF) == 0);
	}

	/**
	 * 是否short 转换为short
	 */
	static boolean fitsWordFromShort(short value) {
		// all short values fit as all bit sequences
		return true;
	}

	/**
	 * 将类型转换数据无符号数据
	 */
	static short toUnsignedShort(byte value) {
		if (!fitsWordFromByte(value)) {
			throw new IllegalArgumentException();
		}
		// Masking with 0xFF removes sign extension, so byte -1 becomes 255.
		return (short) (value & 0xFF);
	}

	/**
	 * 将char转换为short
	 */
	static short toShortFromChar(char value) {
		if (!fitsWordFromChar(value)) {
			throw new IllegalArgumentException();
		}
		// The cast keeps all 16 bits, so char 0xFFFF becomes -1.
		return (short) (value & 0xFFFF);
	}

	/**
	 * 转换为指定long类型short
	 */
	static short checkedShortFromLong(long value) {
		if (!fitsWordFromLong(value)) {
			throw new IllegalArgumentException();
		}
		return (short) value;
	}

	/**
	 * 转换为short类型
	 */
	static short checkedShortFromInt(int value) {
		if (!fitsWordFromInt(value)) {
			throw new IllegalArgumentException();
		}
		return (short) value;
	}

	/**
	 * 数据去除左端显示位.(改变了符号)
	 */
	static short maskedShort(short value) {
		if (!fitsWordFromShort(value)) {
			throw new IllegalArgumentException();
		}
		// The masked int is cast straight back to short, so the result equals the input, sign
		// included.
		return (short) (value & 0xFFFF);
	}

	/**
	 * The map serves lookups by key, and the list keeps insertion order for toString; value holds
	 * every field's bits at once.
	 */
	private static class BitsMapper<TOfMapper extends Enum<TOfMapper>> implements Cloneable {
		// **********************************************变量********************************************************
		// 用于对构造的field数据进行储存; 例如：Enum(a,1,2)
		private HashMap<TOfMapper, BitField<TOfMapper>> fieldMap = new HashMap<TOfMapper, BitField<TOfMapper>>();
		// 用于对构造的field数据进行储存; 例如：Enum(a,1,2)
		private ArrayList<BitField<TOfMapper>> fieldList = new ArrayList<BitField<TOfMapper>>();
		// 将各种操作再次处理完后, 再次储存进行再次操作.
		private long value = 0L;

		/**
		 * The list and map are copied into this mapper's own collections, so later addField calls
		 * on the Builder do not change a built mapper. The BitField objects themselves are shared.
		 */
		private BitsMapper(ArrayList<BitField<TOfMapper>> fieldList,
				Map<TOfMapper, BitField<TOfMapper>> fieldMap) {
			this.fieldList.addAll(fieldList);
			this.fieldMap.putAll(fieldMap);
		}

		/**
		 * Only the low 32 bits of value are kept.
		 */
		int getIntValue() {
			return (int) value;
		}

		/**
		 * 此方法将会把传入的value的64位数据全部储存入{value}变量中,
		 * 
		 * @param value
		 *            要储存的数据
		 * @return {@code BitsMapper <TOfMapper>} 连段掉用{@code setValue(long value) }方法
		 */
		BitsMapper<TOfMapper> setValue(long value) {
			this.value = value;
			return this;
		}

		/**
		 * 将传入的putValueOrg的值写入指定字段对应的位
		 * 
		 * @param wantToSet
		 *            指定字段
		 * @param putValueOrg
		 *            要写入的值
		 * @return {@code BitsMapper <TOfMapper>} 返回值为连段调用{@code putField(TOfMapper wantToSet, long putValueOrg)
		 *         }方法
		 */
		BitsMapper<TOfMapper> putField(TOfMapper wantToSet, long putValueOrg) {
			// 通过field来判断获取fieldMap中的所有数据
			BitField<TOfMapper> field = this.fieldMap.get(wantToSet);
			// 判断是否存在空
			if (field == null) {
				throw new IllegalArgumentException();
			}
			// 获取Field原子index范围，
			long bifLen = field.endBit - field.startBit + 1;
			// The span is inclusive at both ends, so a field 3..5 has width 3 and maskFrom0
			// becomes 0b111.
			long maskFrom0 = 0L;
			// 对范围maskFrom0 设置为1
			for (int i = 0; i < bifLen; ++i) {
				maskFrom0 |= 0x1L << i;
			}
			long t;
			// Bits outside the field width cause an error instead of being cut off, e.g. writing 8
			// into a 3-bit field throws.
			if ((t = (putValueOrg & ~maskFrom0)) != 0L) {
				throw new IllegalArgumentException("TOfMapper:" + wantToSet + " putValueOrg:"
						+ Long.toHexString(putValueOrg) + " maskFrom0:" + Long.toHexString(maskFrom0)
						+ " (putValueOrg&(~maskFrom0)):" + Long.toHexString(t));
			}
			// XOR with all ones inverts the shifted mask, clearing the field in the old value
			// before the new bits are ORed in. For example, field 3..5, value 0xFF and put 2 give
			// 0b11010111.
			this.value = ((putValueOrg & maskFrom0) << field.startBit)
					| ((0xFFFFFFFFFFFFFFFFL ^ (maskFrom0 << field.startBit)) & this.value);
			return this;
		}

		boolean isFieldSet(TOfMapper wantToGet) {
			BitField<TOfMapper> field = this.fieldMap.get(wantToGet);
			if (field == null) {
				throw new IllegalArgumentException();
			} else if (field.startBit != field.endBit) {
				// Only one-bit fields are accepted here; the answer is whether that bit is 1.
				throw new IllegalArgumentException();
			}

			return this.getField(wantToGet) == 1L;
		}

		int getIntField(TOfMapper wantToGet) {
			BitField<TOfMapper> field = this.fieldMap.get(wantToGet);
			if (field == null) {
				throw new IllegalArgumentException();
			} else if (field.endBit - field.startBit + 1 > 32) {
				throw new IllegalArgumentException();
			}
			return (int) (this.getField(wantToGet));
		}

		long getValue() {
			return this.value;
		}

		long getField(TOfMapper wantToGet) {
			BitField<TOfMapper> field = this.fieldMap.get(wantToGet);
			if (field == null) {
				throw new IllegalArgumentException();
			} else if (field.endBit - field.startBit + 1 > 64) {
				throw new IllegalArgumentException();
			}

			long mask = 0;

			for (int i = field.startBit; i <= field.endBit; ++i) {
				mask |= 0x1L << i;
			}
			// The unsigned shift keeps a field that includes bit 63 from sign-extending, e.g.
			// field 60..63 of -1L reads 15.
			return (this.value & mask) >>> field.startBit;
		}

		@Override
		protected BitsMapper<TOfMapper> clone() {
			// The copy shares the field layout, but its value starts at 0L.
			return new BitsMapper<TOfMapper>(this.fieldList, this.fieldMap);
		}

		short getShortField(TOfMapper wantToGet) {
			BitField<TOfMapper> field = this.fieldMap.get(wantToGet);
			if (field == null) {
				throw new IllegalArgumentException();
			} else if (field.endBit - field.startBit + 1 > 16) {
				throw new IllegalArgumentException();
			}
			// Width is at most 16, so narrowing keeps every bit; a full 16-bit field holding
			// 0xFFFF reads as -1.
			return (short) (int) (this.getField(wantToGet));
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("BitsMapper:");
			// Long.toBinaryString drops leading zeros; fields follow in insertion order with their
			// inclusive span and current bits.
			sb.append(Long.toBinaryString(this.getValue()));
			sb.append("[");

			for (int i = 0; i < this.fieldList.size(); ++i) {
				BitField<TOfMapper> field = this.fieldList.get(i);
				sb.append(field.key.name());
				sb.append("[");
				sb.append(field.startBit);
				sb.append(",");
				sb.append(field.endBit);
				sb.append("]");
				sb.append(":");
				sb.append(Long.toBinaryString(this.getField(field.key)));
				sb.append("  ");
			}

			sb.append("]");
			return sb.toString();
		}

		/**
		 * 描述Enum定义的字段在value中所占的位范围
		 */
		private static class BitField<TOfMap extends Enum<TOfMap>> {
			TOfMap key;
			int startBit;
			int endBit;

			/**
			 * Spans are inclusive at both ends and must lie in 0..63; startBit == endBit describes
			 * a one-bit field.
			 */
			BitField(TOfMap key, int startBit, int endBit) {
				if ((key == null)) {
					throw new IllegalArgumentException();
				} else if ((startBit < 0)) {
					throw new IllegalArgumentException();
				} else if (startBit > endBit) {
					throw new IllegalArgumentException();
				} else if (endBit >= 64) {
					throw new IllegalArgumentException();
				}

				this.key = key;
				this.startBit = startBit;
				this.endBit = endBit;
			}
		}

		/**
		 * 目的是要将Enum类型的数据从新规范
		 * 
		 * @param <TOfBuilderFieldKey>
		 *            字段类型
		 */
		static class Builder<TOfBuilderFieldKey extends Enum<TOfBuilderFieldKey>> {
			private HashMap<TOfBuilderFieldKey, BitField<TOfBuilderFieldKey>> fieldMap = new HashMap<TOfBuilderFieldKey, BitField<TOfBuilderFieldKey>>();
			private ArrayList<BitField<TOfBuilderFieldKey>> fieldList = new ArrayList<BitField<TOfBuilderFieldKey>>();

			private Builder() {
			}

			/**
			 * 
			 * @param key
			 *            当前字段
			 * @param startBit
			 *            开始位置
			 * @param endBit
			 *            结束位置
			 */
			Builder<TOfBuilderFieldKey> addField(TOfBuilderFieldKey key, int startBit, int endBit) {
				BitField<TOfBuilderFieldKey> field = new BitField<TOfBuilderFieldKey>(key, startBit, endBit);
				// Re-adding a key replaces it in the map but leaves both entries in the list, so
				// lookups use the newest span while toString shows both. Overlapping spans are not
				// checked.
				this.fieldMap.put(key, field);
				this.fieldList.add(field);
				return this;
			}

			BitsMapper<TOfBuilderFieldKey> build() {
				// Each build copies the current layout, so one Builder can produce several
				// independent mappers.
				return new BitsMapper<TOfBuilderFieldKey>(this.fieldList, this.fieldMap);
			}

			/**
			 * 
			 * @param key
			 *            当前字段
			 * @param startBit
			 *            当前显示从1开始的位置，实际为从0开始
			 * @param endBit
			 *            当前显示从1开始的位置，实际为从0开始
			 */
			Builder<TOfBuilderFieldKey> addFieldOneBased(TOfBuilderFieldKey key, int startBit, int endBit) {
				// The 1-based positions are shifted to the 0-based spans BitField expects, e.g.
				// 1..8 covers bits 0..7. Passing 0 gives -1, which BitField rejects.
				BitField<TOfBuilderFieldKey> field = new BitField<TOfBuilderFieldKey>(key, startBit - 1, endBit - 1);
				this.fieldMap.put(key, field);
				this.fieldList.add(field);
				return this;
			}
		}
	}
}
