/*
 * Edits one note. The caller may prefill it with "editnote" and allow an empty note with
 * "emptyok". OK wraps the text in a new TraceAction that carries only the note. Cancel, like
 * leaving with Back, returns RESULT_CANCELED with no data.
 */
package com.zaltaria.tytx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zaltaria.tytx.trace.TraceAction;

/** Note editor of the footprint screen: returns result 2000 with a TraceAction extra "action". */
public class NoteAddTraceAction extends BaseAppCompatActivity {
    private EditText etNote;
    private boolean emptyOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_add_trace_action);
        etNote = (EditText) findViewById(R.id.et_note);
        String note = getIntent().getStringExtra("editnote");
        if (note != null) {
            etNote.setText(note);
            // Puts the cursor after the prefilled text so typing continues at the end.
            etNote.setSelection(note.length());
        }
        emptyOk = getIntent().getBooleanExtra("emptyok", false);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etNote.getText().toString();
                // Without "emptyok", an empty note is refused with a toast and the screen stays
                // open. Only the exact empty string is refused, so a note of only spaces passes.
                if (text.length() == 0 && !emptyOk) {
                    Toast.makeText(NoteAddTraceAction.this, R.string.foot_note_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                TraceAction action = new TraceAction();
                action.setActionNote(text);
                Intent data = new Intent();
                data.putExtra("action", action);
                setResult(2000, data);
                finish();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
