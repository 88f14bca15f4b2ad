/*
 * Gives a MAD attribute whose value is looked up on every read by passing its order number to a
 * supplied function, such as a rank-keyed map getter.
 */
package com.belberen.moca.mad;

import com.belberen.mad.client.Attribute;
import com.belberen.mad.client.AttributeType;

import java.util.function.Function;

public class FunctionMappedAttribute extends Attribute {
	
	private final Function<Integer, Object> _function;

	public FunctionMappedAttribute(Function<Integer, Object> function, String name, AttributeType type, int order) {
		super(name, type, order);
		_function = function;
	}

	@Override
	public Object getValue() {
		// Nothing is cached, so each read sees the current entry; with a map getter, an absent
		// rank reads as null.
		return _function.apply(this.getOrder());
	}
}
