/*
 * Keeps PID slot choices from a multi-choice dialog in step with the vehicle and settings. A check
 * raises selectedPidCount, enables the slot's PID and any companions, and sets the slot's bit in
 * pidMask. An uncheck reverses this. Every click then saves the mask and copies the count into
 * slotCount.
 */
package com.ObbeDex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

class PidMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
  final SettingsAdapter owner;
  PidMultiChoiceListener(SettingsAdapter adapter) {
    owner = adapter;
  }

  @Override
  public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    // A check is refused once selectedPidCount reaches maxSelectedPids.
    if (isChecked) {
      // If the user checked the item, add it to the selected items
      if (owner.selectedPidCount >= owner.fragment.maxSelectedPids) {
        Toast.makeText(owner.fragment.getActivity(),
                       "Maximum selection is " + owner.fragment.maxSelectedPids,
                       Toast.LENGTH_SHORT).show();
        // Both the vehicle's slot flag and the dialog's visible tick are cleared, so they match
        // the refusal; the count and mask stay unchanged.
        owner.fragment.host.getVehicle().slotSelected[which] = false;
        ((AlertDialog)dialog).getListView().setItemChecked(which, false);
      }
      else {
        owner.selectedPidCount++;
        // Checking the CLUTCH_SLIP slot also enables CLUTCH_C1, CLUTCH_C2 and CLUTCH_C3.
        if (owner.fragment.host.getVehicle().pids[owner.fragment.host.getVehicle().slotPids[which].pidIndex].name == "CLUTCH_SLIP"){
          owner.fragment.host.getVehicle().pids[ObdController.CLUTCH_C1].enabled = true;
          owner.fragment.host.getVehicle().pids[ObdController.CLUTCH_C2].enabled = true;
          owner.fragment.host.getVehicle().pids[ObdController.CLUTCH_C3].enabled = true;
        }
        // HV_CELL_VOLTAGE_MIN likewise brings in CELL_AVG, CELL_MAX and CELL_DELTA.
        if (owner.fragment.host.getVehicle().pids[owner.fragment.host.getVehicle().slotPids[which].pidIndex].name == "HV_CELL_VOLTAGE_MIN"){
          owner.fragment.host.getVehicle().pids[ObdController.CELL_AVG].enabled = true;
          owner.fragment.host.getVehicle().pids[ObdController.CELL_MAX].enabled = true;
          owner.fragment.host.getVehicle().pids[ObdController.CELL_DELTA].enabled = true;
        }
        owner.fragment.host.getVehicle().pids[owner.fragment.host.getVehicle().slotPids[which].pidIndex].enabled = true;
        // Bit which of pidMask mirrors slot which: checking slot 3 on mask 0b0001 gives 0b1001.
        owner.fragment.host.getCurrentState().pidMask =
            owner.fragment.host.getCurrentState().pidMask |
            (1 << which);
      }
    }
    else {
      // Else, the item was unchecked: remove it
      owner.selectedPidCount--;
      // Unchecking these two slots disables the same companion PIDs that checking enabled.
      if (owner.fragment.host.getVehicle().pids[owner.fragment.host.getVehicle().slotPids[which].pidIndex].name == "CLUTCH_SLIP"){
        owner.fragment.host.getVehicle().pids[ObdController.CLUTCH_C1].enabled = false;
        owner.fragment.host.getVehicle().pids[ObdController.CLUTCH_C2].enabled = false;
        owner.fragment.host.getVehicle().pids[ObdController.CLUTCH_C3].enabled = false;
      }
      if (owner.fragment.host.getVehicle().pids[owner.fragment.host.getVehicle().slotPids[which].pidIndex].name == "HV_CELL_VOLTAGE_MIN"){
        owner.fragment.host.getVehicle().pids[ObdController.CELL_AVG].enabled = false;
        owner.fragment.host.getVehicle().pids[ObdController.CELL_MAX].enabled = false;
        owner.fragment.host.getVehicle().pids[ObdController.CELL_DELTA].enabled = false;
      }
      // The slot's PID is disabled only when the slot is persistent; otherwise it stays enabled
      // after unchecking.
      if (owner.fragment.host.getVehicle().slotPids[which].persistent){
        owner.fragment.host.getVehicle().pids[owner.fragment.host.getVehicle().slotPids[which].pidIndex].enabled = false;
      }

      // Unchecking slot 3 on mask 0b1001 clears that bit, leaving 0b0001.
      owner.fragment.host.getCurrentState().pidMask =
          owner.fragment.host.getCurrentState().pidMask & ~(1 << which);
    }
    // The mask is saved on every click, a refused check included.
    owner.fragment.prefsEditor.putInt("PIDMask",
                                      owner.fragment.host.getCurrentState().pidMask);
    owner.fragment.prefsEditor.apply();
    // slotCount is set to the running selection count after every click.
    owner.fragment.host.getVehicle().slotCount = owner.selectedPidCount;
  }
}
