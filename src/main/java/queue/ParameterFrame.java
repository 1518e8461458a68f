/*
 * A Swing window that edits the simulation's mean arrival interval, mean job length and time
 * acceleration, with a start button that resets the simulator. Each field sends its value to the
 * simulator on Enter, when focus leaves it, or after a -/+ button changes it by 0.1. Interval and
 * length are shown in seconds, as reciprocals of the rates, and the update methods invert them
 * back.
 */
package queue;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class ParameterFrame extends JFrame {
	private JTextField	accelField;
	private Simulator	parent;
	private JTextField	lambdaField;
	private JTextField	muField;

	public ParameterFrame(Simulator parent, double lambda, double mu, double accel) {
		super("Parameters");
		this.parent = parent;
		setLayout(new FlowLayout());

		ActionListener lambdaUpdateListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateLambda();
			}
		};
		// The field shows 1/lambda, so the default rate of 1/3 appears as 3.000.
		lambdaField = addLabeledField("平均間隔=", lambdaUpdateListener, 1 / lambda);
		// The listener given to addLabeledField is wired only to the -/+ buttons, so Enter in the
		// field needs this separate registration.
		lambdaField.addActionListener(lambdaUpdateListener);
		lambdaField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// Selecting everything on focus lets typed input replace the value.
				lambdaField.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
				updateLambda();
			}
		});

		ActionListener muUpdateListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateMu();
			}
		};
		muField = addLabeledField("平均長=", muUpdateListener, 1 / mu);
		muField.addActionListener(muUpdateListener);
		muField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				muField.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
				updateMu();
			}
		});

		ActionListener accelUpdateListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateAccel();
			}
		};
		accelField = addLabeledField("加速度=", accelUpdateListener, accel);
		accelField.addActionListener(accelUpdateListener);
		accelField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				accelField.selectAll();
			}

			@Override
			public void focusLost(FocusEvent e) {
				updateAccel();
			}
		});

		JButton startButton = new JButton("開始");
		startButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The simulator's draw does nothing until this first reset.
				parent.reset();
			}
		});
		getContentPane().add(startButton);

		setSize(300, 150);
		validate();
	}

	void updateLambda() {
		// parseFloat throws NumberFormatException on non-numeric text. A non-positive interval is
		// ignored, so no infinite or negative rate reaches the simulator.
		float interval = Float.parseFloat(lambdaField.getText());
		if (interval > 0)
			parent.setLambda(1 / interval);
	}

	void updateMu() {
		float length = Float.parseFloat(muField.getText());
		if (length > 0)
			parent.setMu(1 / length);
	}

	void updateAccel() {
		// Unlike the other two fields, acceleration goes through without a range check.
		parent.setTimeAccel(Float.parseFloat(accelField.getText()));
	}

	private JTextField addLabeledField(String label, ActionListener updateListener, double initialValue) {
		JPanel panel = new JPanel();
		// Values are shown with three decimals in a 5-column field.
		final JTextField field = new JTextField(String.format("%5.3f", initialValue), 5);
		panel.add(createButton(field, "-", -0.1, updateListener));
		panel.add(new JLabel(label));
		panel.add(field);
		panel.add(createButton(field, "+", 0.1, updateListener));
		getContentPane().add(panel);
		return field;
	}

	private JButton createButton(final JTextField field, String buttonLabel, final double increment, final ActionListener updateListener) {
		JButton button = new JButton(buttonLabel);
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Reads the current text, adds the step, writes it back and then runs the field's
				// update; e.g. 3.000 with + becomes 3.100.
				float v = Float.parseFloat(field.getText());
				v += increment;
				field.setText(String.format("%5.3f", v));
				updateListener.actionPerformed(e);
			}
		});
		return button;
	}
}
