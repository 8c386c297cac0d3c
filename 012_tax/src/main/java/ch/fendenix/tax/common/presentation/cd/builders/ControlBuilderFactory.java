/*
 * Picks the builder that renders a given display item, using one shared factory that owns exactly
 * one builder object per control kind. One overload maps transfer DTO subtypes to the expert
 * builders, and the other maps item interfaces to the common builders. Each call passes the item
 * to the chosen builder's init and returns that same builder object, so the next call for the same
 * kind re-initializes it. A caller must therefore finish with a returned builder before requesting
 * another of that kind.
 */
package ch.fendenix.tax.common.presentation.cd.builders;

import ch.fendenix.tax.common.presentation.cd.builders.common.ButtonBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.common.LabelBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.common.ValueBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.expert.EButtonBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.expert.EImageBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.expert.ELabelBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.expert.ELinkBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.expert.ETableBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.expert.EValueBuilder;
import ch.fendenix.tax.common.presentation.cd.builders.expert.EWizardLinkBuilder;
import ch.fendenix.tax.common.presentation.cd.items.IButtonItem;
import ch.fendenix.tax.common.presentation.cd.items.IItem;
import ch.fendenix.tax.common.presentation.cd.items.ILabelItem;
import ch.fendenix.tax.common.presentation.cd.items.IValueItem;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ButtonDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ImageDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.LabelDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.LinkItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.TableDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.ValueItemDTO;
import ch.fendenix.tax.common.transfer.dto.ExpertDisplayInfoDTO.WizardLinkDTO;

public final class ControlBuilderFactory {

	/**
	 * This instance is created eagerly when the class loads and is only assigned here, so
	 * getInstance hands every caller the same factory and the same builder objects.
	 */
	private static ControlBuilderFactory instance = new ControlBuilderFactory();

	/**
	 * These builder fields are created once with the factory and reused for every item; no call
	 * creates a new builder.
	 */
	private final ButtonBuilder buttonBuilder = new ButtonBuilder();

	private final ValueBuilder valueBuilder = new ValueBuilder();

	private final LabelBuilder labelBuilder = new LabelBuilder();

	private final EButtonBuilder expertButtonBuilder = new EButtonBuilder();

	private final EValueBuilder expertValueBuilder = new EValueBuilder();

	private final ETableBuilder expertTableBuilder = new ETableBuilder();

	private final EWizardLinkBuilder expertWizardLinkBuilder = new EWizardLinkBuilder();

	private final EImageBuilder expertImageBuilder = new EImageBuilder();

	private final ELabelBuilder expertLabelBuilder = new ELabelBuilder();

	private final ELinkBuilder expertLinkBuilder = new ELinkBuilder();

	private ControlBuilderFactory() {
		// nothing to do
	}

	public static ControlBuilderFactory getInstance() {
		return instance;
	}

	/**
	 * The checks run in order and the first matching type wins, so a DTO that is an instance of
	 * several listed types gets the earliest builder. A null item or an unlisted subtype fails
	 * every instanceof test and ends in the RuntimeException, because instanceof is false for
	 * null.
	 */
	public IControlBuilder createBuilder(ItemDTO itemDTO) {
		if (itemDTO instanceof WizardLinkDTO) {
			expertWizardLinkBuilder.init((WizardLinkDTO) itemDTO);
			return expertWizardLinkBuilder;
		}
		if (itemDTO instanceof LabelDTO) {
			expertLabelBuilder.init((LabelDTO) itemDTO);
			return expertLabelBuilder;
		}
		if (itemDTO instanceof ValueItemDTO) {
			expertValueBuilder.init((ValueItemDTO) itemDTO);
			return expertValueBuilder;
		}
		if (itemDTO instanceof ImageDTO) {
			expertImageBuilder.init((ImageDTO) itemDTO);
			return expertImageBuilder;
		}
		if (itemDTO instanceof LinkItemDTO) {
			expertLinkBuilder.init((LinkItemDTO) itemDTO);
			return expertLinkBuilder;
		}
		if (itemDTO instanceof ButtonDTO) {
			expertButtonBuilder.init((ButtonDTO) itemDTO);
			return expertButtonBuilder;
		}
		if (itemDTO instanceof TableDTO) {
			expertTableBuilder.init((TableDTO) itemDTO);
			return expertTableBuilder;
		}
		throw new RuntimeException("type not supported");
	}

	/**
	 * Unlike the DTO overload, this one returns null instead of throwing when the item is null or
	 * implements none of the three interfaces. An item implementing both IValueItem and ILabelItem
	 * gets the value builder because that test comes first.
	 */
	public IControlBuilder createBuilder(IItem itemDTO) {
		if (itemDTO instanceof IValueItem) {
			valueBuilder.init((IValueItem) itemDTO);
			return valueBuilder;
		}
		if (itemDTO instanceof ILabelItem) {
			labelBuilder.init((ILabelItem) itemDTO);
			return labelBuilder;
		}
		if (itemDTO instanceof IButtonItem) {
			buttonBuilder.init((IButtonItem) itemDTO);
			return buttonBuilder;
		}
		return null;
	}
}
