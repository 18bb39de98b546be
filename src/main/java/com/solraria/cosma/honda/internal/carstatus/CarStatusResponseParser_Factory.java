/*
 * Supplies CarStatusResponseParser through Dagger's Factory interface. It keeps one Provider per
 * section parser, nine in all. On each get call it pulls one value from every provider and passes
 * them by position to the parser's package-private constructor through newInstance. create is a
 * static shortcut for the factory's constructor, and newInstance lets code in this package build a
 * parser directly from ready instances.
 */
package com.solraria.cosma.honda.internal.carstatus;

import com.solraria.cosma.honda.internal.carstatus.aircondition.ACFunctionStatusParser;
import com.solraria.cosma.honda.internal.carstatus.driving.DrivingStatusParser;
import com.solraria.cosma.honda.internal.carstatus.dtc.parser.NaeDtcParser;
import com.solraria.cosma.honda.internal.carstatus.ev.parser.EVStatusParser;
import com.solraria.cosma.honda.internal.carstatus.other.parser.OtherStatusParser;
import com.solraria.cosma.honda.internal.carstatus.ptg.parser.PtgStatusParser;
import com.solraria.cosma.honda.internal.carstatus.security.parser.SecurityStatusParser;
import com.solraria.cosma.honda.internal.carstatus.vehicle.parser.VehicleStatusParser;
import com.solraria.cosma.honda.internal.carstatus.walkawaylocking.parser.WalkAwayLockingStatusParser;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CarStatusResponseParser_Factory implements Factory<CarStatusResponseParser> {
  /**
   * The nine provider fields follow the order of the parser constructor's parameters: vehicle,
   * security, EV, driving, AC function, NAE DTC, other, walk-away locking and PTG.
   */
  private final Provider<VehicleStatusParser> vehicleStatusParserProvider;

  private final Provider<SecurityStatusParser> securityStatusParserProvider;

  private final Provider<EVStatusParser> evStatusParserProvider;

  private final Provider<DrivingStatusParser> drivingStatusParserProvider;

  private final Provider<ACFunctionStatusParser> acFunctionStatusParserProvider;

  private final Provider<NaeDtcParser> naeDtcParserProvider;

  private final Provider<OtherStatusParser> otherStatusParserProvider;

  private final Provider<WalkAwayLockingStatusParser> walkAwayLockingStatusParserProvider;

  private final Provider<PtgStatusParser> ptgStatusParserProvider;

  /**
   * Only stores the providers. None of them is asked for a value until get runs, so building the
   * factory creates no parser.
   */
  public CarStatusResponseParser_Factory(Provider<VehicleStatusParser> vehicleStatusParserProvider,
      Provider<SecurityStatusParser> securityStatusParserProvider,
      Provider<EVStatusParser> evStatusParserProvider,
      Provider<DrivingStatusParser> drivingStatusParserProvider,
      Provider<ACFunctionStatusParser> acFunctionStatusParserProvider,
      Provider<NaeDtcParser> naeDtcParserProvider,
      Provider<OtherStatusParser> otherStatusParserProvider,
      Provider<WalkAwayLockingStatusParser> walkAwayLockingStatusParserProvider,
      Provider<PtgStatusParser> ptgStatusParserProvider) {
    this.vehicleStatusParserProvider = vehicleStatusParserProvider;
    this.securityStatusParserProvider = securityStatusParserProvider;
    this.evStatusParserProvider = evStatusParserProvider;
    this.drivingStatusParserProvider = drivingStatusParserProvider;
    this.acFunctionStatusParserProvider = acFunctionStatusParserProvider;
    this.naeDtcParserProvider = naeDtcParserProvider;
    this.otherStatusParserProvider = otherStatusParserProvider;
    this.walkAwayLockingStatusParserProvider = walkAwayLockingStatusParserProvider;
    this.ptgStatusParserProvider = ptgStatusParserProvider;
  }

  /**
   * Takes the same parameters in the same order as the constructor. Swapping two providers would
   * not compile, because each Provider is typed by the parser it yields.
   */
  public static CarStatusResponseParser_Factory create(
      Provider<VehicleStatusParser> vehicleStatusParserProvider,
      Provider<SecurityStatusParser> securityStatusParserProvider,
      Provider<EVStatusParser> evStatusParserProvider,
      Provider<DrivingStatusParser> drivingStatusParserProvider,
      Provider<ACFunctionStatusParser> acFunctionStatusParserProvider,
      Provider<NaeDtcParser> naeDtcParserProvider,
      Provider<OtherStatusParser> otherStatusParserProvider,
      Provider<WalkAwayLockingStatusParser> walkAwayLockingStatusParserProvider,
      Provider<PtgStatusParser> ptgStatusParserProvider) {
    return new CarStatusResponseParser_Factory(vehicleStatusParserProvider, securityStatusParserProvider, evStatusParserProvider, drivingStatusParserProvider, acFunctionStatusParserProvider, naeDtcParserProvider, otherStatusParserProvider, walkAwayLockingStatusParserProvider, ptgStatusParserProvider);
  }

  /**
   * Static and in the same package as CarStatusResponseParser, so it can reach the package-private
   * constructor. get delegates here, so this is the one place where both paths construct the
   * parser.
   */
  public static CarStatusResponseParser newInstance(VehicleStatusParser vehicleStatusParser,
      SecurityStatusParser securityStatusParser, EVStatusParser evStatusParser,
      DrivingStatusParser drivingStatusParser, ACFunctionStatusParser acFunctionStatusParser,
      NaeDtcParser naeDtcParser, OtherStatusParser otherStatusParser,
      WalkAwayLockingStatusParser walkAwayLockingStatusParser, PtgStatusParser ptgStatusParser) {
    // The argument order must track the constructor's parameter list if that list changes.
    // Distinct parser types turn a mismatch into a compile error rather than a silent swap.
    return new CarStatusResponseParser(vehicleStatusParser, securityStatusParser, evStatusParser, drivingStatusParser, acFunctionStatusParser, naeDtcParser, otherStatusParser, walkAwayLockingStatusParser, ptgStatusParser);
  }

  @Override
  public CarStatusResponseParser get() {
    // Each call invokes all nine providers' get methods, left to right in constructor order, and
    // builds a new parser. If one provider throws, the later ones are not called and no parser is
    // made.
    return newInstance(vehicleStatusParserProvider.get(), securityStatusParserProvider.get(), evStatusParserProvider.get(), drivingStatusParserProvider.get(), acFunctionStatusParserProvider.get(), naeDtcParserProvider.get(), otherStatusParserProvider.get(), walkAwayLockingStatusParserProvider.get(), ptgStatusParserProvider.get());
  }
}
