/*
 * Pairs a direction type with an on/off flag; the one-argument constructor starts it switched off.
 * The type labels double as configuration keys in FilterOption, and equals counts two directions
 * as equal only when both type and flag match.
 */
package ch.fendenix.tax.be.np.logger.config;

public class Direction {
	
	DirectionType type;
	Boolean activated;

	
	public Direction(DirectionType type){
		this.type = type;
		this.activated = Boolean.FALSE;
	}
	
	public Direction(DirectionType type, Boolean enabled) {
		this.type = type;
		this.activated = enabled;
	}

	enum DirectionType {
		INCOMING("Incoming"), OUTGOING("Outgoing");

		private final String label;

		private DirectionType(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	public String getLabel() {
		return this.type.getLabel();
	}

	public Boolean getActivated() {
		return activated;
	}

	public void setActivated(Boolean activated) {
		this.activated = activated;
	}
	
	@Override
	public boolean equals(Object obj) {
		Direction dir = (Direction)obj;
		return dir.activated.equals(activated) && dir.type.equals(type);
			
	}

}
